/*
 * Tests the home screen for a signed-in seller whose user id, name and session flag setUp puts in
 * preferences. Lists, or Personal rows for the supervisor case, are saved before the screen is
 * built. The assertions read the greeting, the visible panels, the list rows and the seller
 * spinner. Opening a list is expected both to start ListClientsActivity with the 'nList' extra and
 * to store the same number in preferences.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.ListClients;
import com.zallalio.visitaspromex.models.Personal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Home: the seller's lists or the empty panel, the greeting, the seller picker of
 * supervisors, and the question before leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Screens {

    @Before
    public void setUp() {
        SPClass.intSetSP("user", 101);
        SPClass.strSetSP("name", "Juan Pérez");
        SPClass.boolSetSP("session", true);
    }

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void greetsTheSellerAndOpensAListOfTheirs() {
        save(new ListClients(1, "Lunes Centro", "Ruta Centro", 101), new ListClients(2, "Martes Norte", "Ruta Norte", 101));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity home = open();

        assertEquals("Hola, Juan Pérez", text(home, R.id.txtViewName));
        assertEquals("Listas del Vendedor: Juan Pérez", text(home, R.id.txtViewNameLists));
        assertEquals(View.VISIBLE, visibility(home, R.id.layoutList));
        assertEquals(View.GONE, visibility(home, R.id.layoutNotData));
        assertEquals(View.GONE, visibility(home, R.id.layoutSupervisor));
        // Rows follow the saved order; the second row, list 2, is the one opened below.
        List<View> lists = rows(home.findViewById(R.id.recyclerLists));
        assertEquals(2, lists.size());
        assertEquals("Martes Norte", text(lists.get(1), R.id.txtName));
        assertEquals("Nombre Ruta: Ruta Norte", text(lists.get(1), R.id.txtRute));

        started();
        lists.get(1).findViewById(R.id.btnViewList).performClick();
        Intent clients = started();
        assertEquals(ListClientsActivity.class.getName(), clients.getComponent().getClassName());
        // The list number is passed in two places: the intent extra and the 'nList' preference.
        assertEquals(2, clients.getIntExtra("nList", 0));
        assertEquals(2, SPClass.intGetSP("nList"));
    }

    @Test
    public void withoutListsShowsTheEmptyPanelAndSupervisorsPickASeller() {
        SPClass.boolSetSP("isSupervisor", true);
        // The spinner is expected to show 'Juan Pérez' without the trailing spaces stored here, so
        // names are trimmed before display.
        save(new Personal(101, "Juan Pérez  "), new Personal(102, "Pedro Sánchez"));
        MainActivity home = open();

        // With no lists saved, the empty panel replaces the list, and the supervisor panel shows
        // because isSupervisor is set.
        assertEquals(View.GONE, visibility(home, R.id.layoutList));
        assertEquals(View.VISIBLE, visibility(home, R.id.layoutNotData));
        assertEquals(View.VISIBLE, visibility(home, R.id.layoutSupervisor));
        Spinner sellers = home.findViewById(R.id.spinnerPersonal);
        assertTrue(sellers.isEnabled());
        assertEquals(2, sellers.getCount());
        assertEquals("Juan Pérez", sellers.getItemAtPosition(0));
        assertEquals("Pedro Sánchez", sellers.getItemAtPosition(1));
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity home = open();

        // Back does not finish directly; it opens an AlertDialog with the exit question.
        home.onBackPressed();
        AlertDialog ask = (AlertDialog) dialog();
        assertEquals("¿Estás seguro que quieres salir de la aplicación?",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the screen open, so a second back asks again, and the positive
        // button then finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
