/*
 * Shows client notifications as RecyclerView rows with a type icon, name, text, due date, a
 * document link, and a background that tells seen rows from unseen ones. Rows of type "promotion"
 * show every field; rows of any other type show only the icon and text. A long press on an unseen
 * row passes its type and id to the hosting NotificationsClientActivity, and tapping the document
 * link opens its PDF URL with an ACTION_VIEW intent. Taps on a row's root view are forwarded to an
 * optional outside listener.
 */
package com.zallalio.visitaspromex.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.activities.NotificationsClientActivity;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.NotificationClient;

import java.util.List;

public class AdapterNotificationsClient extends RecyclerView.Adapter<AdapterNotificationsClient.ListsViewHolder> implements View.OnClickListener {

    private List<NotificationClient> listNotificationsClients;
    private Context context;
    private View.OnClickListener listener;

    public AdapterNotificationsClient(Context applicationContext, List<NotificationClient> listNotificationClient) {
        context = applicationContext;
        listNotificationsClients = listNotificationClient;
    }

    @NonNull
    @Override
    public ListsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notications_client, parent, false);
        view.setOnClickListener(this);
        return new ListsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListsViewHolder holder, int position) {

        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        // The type is trimmed before the comparison below, so trailing spaces don't change the
        // branch, but the match is case-sensitive: "promotion " matches while "Promotion" goes to
        // the else branch.
        String cType = listNotificationsClients.get(position).getTipo().trim();

        // Texts are set even on views that may be hidden below, and each is trimmed, so these
        // fields must be non-null.
        holder.txtViewName.setText(listNotificationsClients.get(position).getNombre().trim());
        holder.txtViewTxt.setText(listNotificationsClients.get(position).getTexto_cliente().trim());
        holder.txtViewDate.setText(listNotificationsClients.get(position).getFecha_vencimiento().trim());

        // Both branches set the icon and all three visibilities, because a recycled row would
        // otherwise keep the layout of the notification it last showed.
        if(cType.equals("promotion")){
            holder.imgType.setImageResource(R.drawable.ico_promotion);
            holder.txtViewDocument.setVisibility(View.VISIBLE);
            holder.txtViewName.setVisibility(View.VISIBLE);
            holder.txtViewDate.setVisibility(View.VISIBLE);
        }else{
            holder.imgType.setImageResource(R.drawable.ico_info2);
            holder.txtViewDocument.setVisibility(View.GONE);
            holder.txtViewName.setVisibility(View.GONE);
            holder.txtViewDate.setVisibility(View.GONE);
        }

        // A seen notification gets a white background and an unseen one gets the backgroundCards
        // colour; both are set each time for the same recycling reason.
        if(listNotificationsClients.get(position).isVisto()){
            holder.cardViewList.setBackgroundResource(R.color.white);
        }else{
            holder.cardViewList.setBackgroundResource(R.color.backgroundCards);
        }

        // Does nothing for a notification already seen or when the context isn't a
        // NotificationsClientActivity; the untrimmed type is passed on. Returning false leaves the
        // long press unconsumed, so other long-press handling on the card still runs.
        holder.cardViewList.setOnLongClickListener(v -> {
            if(!listNotificationsClients.get(position).isVisto()) {
                if (context instanceof NotificationsClientActivity) {
                    ((NotificationsClientActivity) context).seendNotificationClientMethod(listNotificationsClients.get(position).getTipo(), listNotificationsClients.get(position).getId());
                }
            }
            return false;
        });

        // Parses getUrl_pdf into a Uri and hands it to whatever app views that kind of link; if no
        // app on the device can handle it, startActivity throws ActivityNotFoundException.
        holder.txtViewDocument.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(listNotificationsClients.get(position).getUrl_pdf()));
            context.startActivity(browserIntent);
        });
    }

    public void clickViewList(int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
    }


    @Override
    public int getItemCount() {
        return listNotificationsClients.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards a row tap to the listener if one is set; with none set, the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class ListsViewHolder extends RecyclerView.ViewHolder {

        CardView cardViewList;
        TextView txtViewName, txtViewTxt, txtViewDate, txtViewDocument;
        ImageView imgType;

        public ListsViewHolder(@NonNull View itemView) {
            super(itemView);

            cardViewList = itemView.findViewById(R.id.cardViewList);
            txtViewName = itemView.findViewById(R.id.txtViewName);
            txtViewTxt = itemView.findViewById(R.id.txtViewTxt);
            txtViewDate = itemView.findViewById(R.id.txtViewDate);
            txtViewDocument = itemView.findViewById(R.id.txtViewDocument);
            imgType = itemView.findViewById(R.id.imgType);
        }
    }
}
