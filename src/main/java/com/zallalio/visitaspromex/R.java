package com.zallalio.visitaspromex;

public final class R {
  private R() {}

  public static final class anim {
    public static final int fade_in=0x7f020020;

    public static final int fade_out=0x7f020021;

    public static final int slide_down=0x7f02002e;

    public static final int slide_down_reverse=0x7f02002f;

    public static final int slide_from_top=0x7f020030;

    public static final int slide_in_top=0x7f020031;

    public static final int slide_in_up=0x7f020032;

    public static final int slide_out_up=0x7f020033;

    public static final int slide_up=0x7f020034;

    public static final int slide_up_reverse=0x7f020035;

    private anim() {}
  }

  public static final class color {
    public static final int background=0x7f05001d;

    public static final int backgroundCards=0x7f05001e;

    public static final int blue_btn_bg_color=0x7f050023;

    public static final int blue_btn_bg_pressed_color=0x7f050024;

    public static final int button_text_color=0x7f05002d;

    public static final int colorAccent=0x7f050032;

    public static final int colorPrimary=0x7f050033;

    public static final int colorPrimaryDark=0x7f050034;

    public static final int colorRed=0x7f050035;

    public static final int colorText=0x7f050036;

    public static final int error_stroke_color=0x7f05006f;

    public static final int float_transparent=0x7f050070;

    public static final int gray_btn_bg_color=0x7f050073;

    public static final int gray_btn_bg_pressed_color=0x7f050074;

    public static final int ic_launcher_background=0x7f050077;

    public static final int material_blue_grey_80=0x7f0501d3;

    public static final int material_blue_grey_90=0x7f0501d5;

    public static final int material_blue_grey_95=0x7f0501d7;

    public static final int material_deep_teal_20=0x7f0501da;

    public static final int material_deep_teal_50=0x7f0501dc;

    public static final int red_btn_bg_color=0x7f050284;

    public static final int red_btn_bg_pressed_color=0x7f050285;

    public static final int selected=0x7f05028c;

    public static final int success_stroke_color=0x7f05028d;

    public static final int sweet_dialog_bg_color=0x7f05028e;

    public static final int text_color=0x7f050296;

    public static final int trans_success_stroke_color=0x7f05029b;

    public static final int warning_stroke_color=0x7f05029c;

    public static final int white=0x7f05029d;

    private color() {}
  }

  public static final class dimen {
    public static final int activityPadding=0x7f060051;

    public static final int padding_10=0x7f060286;

    public static final int placeholderImage=0x7f060287;

    public static final int placeholderTextHeight=0x7f060288;

    private dimen() {}
  }

  public static final class drawable {
    public static final int bar_gray=0x7f07007a;

    public static final int bg_bottom_sheet=0x7f07007b;

    public static final int btn_custom=0x7f070081;

    public static final int btn_radius=0x7f070086;

    public static final int btn_radius_2=0x7f070087;

    public static final int btn_radius_3=0x7f070088;

    public static final int btn_radius_4=0x7f070089;

    public static final int check_green=0x7f07008a;

    public static final int circle=0x7f07008b;

    public static final int cuadro=0x7f07009f;

    public static final int custom_btn_error=0x7f0700a0;

    public static final int custom_btn_info=0x7f0700a1;

    public static final int custom_btn_ok=0x7f0700a2;

    public static final int et_custom=0x7f0700ac;

    public static final int et_custom_2020=0x7f0700ad;

    public static final int ic_launcher_background=0x7f0700b4;

    public static final int ic_launcher_foreground=0x7f0700b5;

    public static final int ic_notification=0x7f0700bd;

    public static final int ico2_about=0x7f0700be;

    public static final int ico2_cancel=0x7f0700bf;

    public static final int ico2_check=0x7f0700c0;

    public static final int ico2_document=0x7f0700c1;

    public static final int ico2_password=0x7f0700c2;

    public static final int ico2_profile=0x7f0700c3;

    public static final int ico2_settings=0x7f0700c4;

    public static final int ico2_sync=0x7f0700c5;

    public static final int ico2_user=0x7f0700c6;

    public static final int ico2_visits=0x7f0700c7;

    public static final int ico_about=0x7f0700c8;

    public static final int ico_alert=0x7f0700c9;

    public static final int ico_arrow=0x7f0700ca;

    public static final int ico_back=0x7f0700cb;

    public static final int ico_backup=0x7f0700cc;

    public static final int ico_check=0x7f0700cd;

    public static final int ico_close=0x7f0700ce;

    public static final int ico_delete=0x7f0700cf;

    public static final int ico_delete_all=0x7f0700d0;

    public static final int ico_gps=0x7f0700d1;

    public static final int ico_help=0x7f0700d2;

    public static final int ico_info2=0x7f0700d3;

    public static final int ico_list=0x7f0700d4;

    public static final int ico_load=0x7f0700d5;

    public static final int ico_logout=0x7f0700d6;

    public static final int ico_logout_black=0x7f0700d7;

    public static final int ico_map=0x7f0700d8;

    public static final int ico_more=0x7f0700d9;

    public static final int ico_notification=0x7f0700da;

    public static final int ico_person_pin=0x7f0700db;

    public static final int ico_promotion=0x7f0700dc;

    public static final int ico_restore=0x7f0700dd;

    public static final int ico_save=0x7f0700de;

    public static final int ico_settings=0x7f0700df;

    public static final int ico_settings_black=0x7f0700e0;

    public static final int ico_sync=0x7f0700e1;

    public static final int ico_sync_black=0x7f0700e2;

    public static final int ico_user=0x7f0700e3;

    public static final int ico_visit=0x7f0700e4;

    public static final int ico_warning=0x7f0700e5;

    public static final int icobig_check=0x7f0700e6;

    public static final int icobig_online_connection=0x7f0700e7;

    public static final int icobig_update=0x7f0700e8;

    public static final int launch_screen=0x7f0700e9;

    public static final int layout_bg=0x7f0700ea;

    public static final int layout_bg_error=0x7f0700eb;

    public static final int logo_kevsslsch2=0x7f0700ec;

    public static final int logo_promex=0x7f0700ed;

    public static final int logo_promex_small=0x7f0700ee;

    public static final int no_data=0x7f07012a;

    public static final int no_foto=0x7f07012b;

    public static final int shape_btnlogin=0x7f070139;

    private drawable() {}
  }

  public static final class font {
    public static final int indigo_daisy=0x7f080000;

    public static final int montserrat=0x7f080001;

    public static final int roboto_regular=0x7f080002;

    private font() {}
  }

  public static final class id {
    public static final int bottomSheet=0x7f090065;

    public static final int btnAddCollection=0x7f09006a;

    public static final int btnAddOrder=0x7f09006b;

    public static final int btnChangeConnection=0x7f09006c;

    public static final int btnCheckConnection=0x7f09006d;

    public static final int btnDelete=0x7f09006e;

    public static final int btnDeleteCollection=0x7f09006f;

    public static final int btnDeleteOrder=0x7f090070;

    public static final int btnDialogCancel=0x7f090071;

    public static final int btnDialogSave=0x7f090072;

    public static final int btnEditOrder=0x7f090073;

    public static final int btnExit=0x7f090074;

    public static final int btnGoAboutActivity=0x7f090075;

    public static final int btnGoConfigurationServer=0x7f090076;

    public static final int btnLoadAllPrices=0x7f090077;

    public static final int btnLoadData=0x7f090078;

    public static final int btnLoadOrders=0x7f090079;

    public static final int btnLogin=0x7f09007a;

    public static final int btnMap=0x7f09007b;

    public static final int btnOk=0x7f09007c;

    public static final int btnRecovery=0x7f09007d;

    public static final int btnSelectIPExterna=0x7f09007e;

    public static final int btnSelectIPLocal=0x7f09007f;

    public static final int btnShowDetails=0x7f090080;

    public static final int btnUpdate=0x7f090081;

    public static final int btnUpdateSeller=0x7f090082;

    public static final int btnViewLastOrders=0x7f090083;

    public static final int btnViewList=0x7f090084;

    public static final int btnViewOrder=0x7f090085;

    public static final int btnVisit=0x7f090086;

    public static final int cardViewFamilies=0x7f09008f;

    public static final int cardViewList=0x7f090090;

    public static final int cardViewNotifications=0x7f090091;

    public static final int divider=0x7f0900d3;

    public static final int editTxtComments=0x7f0900e1;

    public static final int editTxtConnectionDataBase=0x7f0900e2;

    public static final int editTxtConnectionIPExterna=0x7f0900e3;

    public static final int editTxtConnectionIPLocal=0x7f0900e4;

    public static final int editTxtDialogAmount=0x7f0900e5;

    public static final int editTxtDialogPrice=0x7f0900e6;

    public static final int editTxtPIN=0x7f0900e7;

    public static final int editTxtPassword=0x7f0900e8;

    public static final int editTxtReceipt=0x7f0900e9;

    public static final int editTxtTotalCollection=0x7f0900ea;

    public static final int editTxtUser=0x7f0900eb;

    public static final int fbtnBack=0x7f0900fa;

    public static final int fbtnDeleteAll=0x7f0900fb;

    public static final int fbtnDetails=0x7f0900fc;

    public static final int fbtnHelp=0x7f0900fd;

    public static final int fbtnSave=0x7f0900fe;

    public static final int imageView=0x7f090128;

    public static final int imageView2=0x7f090129;

    public static final int imageView5=0x7f09012a;

    public static final int imgAbout=0x7f09012b;

    public static final int imgArticle=0x7f09012c;

    public static final int imgAvatar=0x7f09012d;

    public static final int imgBack=0x7f09012e;

    public static final int imgBackup=0x7f09012f;

    public static final int imgBar=0x7f090130;

    public static final int imgBtnSync=0x7f090131;

    public static final int imgChangeConnection=0x7f090132;

    public static final int imgDialogArticle=0x7f090133;

    public static final int imgLastSync=0x7f090134;

    public static final int imgLogo=0x7f090135;

    public static final int imgLogoKev=0x7f090136;

    public static final int imgLogout=0x7f090137;

    public static final int imgNoData=0x7f090138;

    public static final int imgNotData=0x7f090139;

    public static final int imgRestore=0x7f09013a;

    public static final int imgSettings=0x7f09013b;

    public static final int imgType=0x7f09013c;

    public static final int imgVisits=0x7f09013d;

    public static final int layoutAbout=0x7f09014b;

    public static final int layoutAlertUbication=0x7f09014c;

    public static final int layoutArticle=0x7f09014d;

    public static final int layoutArticles=0x7f09014e;

    public static final int layoutBottom=0x7f09014f;

    public static final int layoutButtons=0x7f090150;

    public static final int layoutButtonsSelect=0x7f090151;

    public static final int layoutCancelVisit=0x7f090152;

    public static final int layoutChangeConnection=0x7f090153;

    public static final int layoutCounted=0x7f090154;

    public static final int layoutCreateBackup=0x7f090155;

    public static final int layoutCredit=0x7f090156;

    public static final int layoutDetail=0x7f090157;

    public static final int layoutDetailsOrder=0x7f090158;

    public static final int layoutDialogAlert=0x7f090159;

    public static final int layoutDocuments=0x7f09015a;

    public static final int layoutEndVisit=0x7f09015b;

    public static final int layoutHead=0x7f09015c;

    public static final int layoutHeader=0x7f09015d;

    public static final int layoutInfo=0x7f09015e;

    public static final int layoutLastSync=0x7f09015f;

    public static final int layoutList=0x7f090160;

    public static final int layoutListClients=0x7f090161;

    public static final int layoutLogout=0x7f090162;

    public static final int layoutMyProfile=0x7f090163;

    public static final int layoutNoCredit=0x7f090164;

    public static final int layoutNotData=0x7f090165;

    public static final int layoutOptions=0x7f090166;

    public static final int layoutOrder=0x7f090167;

    public static final int layoutOrderIVA=0x7f090168;

    public static final int layoutOrderSubTotal=0x7f090169;

    public static final int layoutOrderTotal=0x7f09016a;

    public static final int layoutOrders=0x7f09016b;

    public static final int layoutRetoreBackup=0x7f09016c;

    public static final int layoutSettings=0x7f09016d;

    public static final int layoutSettingsCon=0x7f09016e;

    public static final int layoutStatistics=0x7f09016f;

    public static final int layoutSupervisor=0x7f090170;

    public static final int layoutSyncData=0x7f090171;

    public static final int layoutTotales=0x7f090172;

    public static final int layoutTotals=0x7f090173;

    public static final int layoutVisited=0x7f090174;

    public static final int layoutVisits=0x7f090175;

    public static final int layoutVisitsRealized=0x7f090176;

    public static final int map=0x7f090184;

    public static final int menu_option_about=0x7f0901a2;

    public static final int menu_option_account=0x7f0901a3;

    public static final int menu_option_more=0x7f0901a4;

    public static final int menu_option_settings=0x7f0901a5;

    public static final int menu_option_syncData=0x7f0901a6;

    public static final int menu_option_system=0x7f0901a7;

    public static final int nestedScrollViewCollection=0x7f0901d4;

    public static final int nestedScrollViewOrders=0x7f0901d5;

    public static final int progressBarLogin=0x7f0901f9;

    public static final int recyclerArticles=0x7f090204;

    public static final int recyclerDetailsOrder=0x7f090205;

    public static final int recyclerListClients=0x7f090206;

    public static final int recyclerLists=0x7f090207;

    public static final int recyclerPricesDownloaded=0x7f090208;

    public static final int recyclerViewButtons=0x7f090209;

    public static final int recyclerViewCollection=0x7f09020a;

    public static final int recyclerViewFiles=0x7f09020b;

    public static final int recyclerViewNotifications=0x7f09020c;

    public static final int recyclerViewOrders=0x7f09020d;

    public static final int recyclerVisits=0x7f09020e;

    public static final int scrollViewDetailsOrder=0x7f090224;

    public static final int searchClients=0x7f090226;

    public static final int shimmer_view_container=0x7f090236;

    public static final int spinnerClasification=0x7f090247;

    public static final int spinnerPersonal=0x7f090248;

    public static final int switchConnection=0x7f090261;

    public static final int switchIPLocal=0x7f090262;

    public static final int tableHeaders=0x7f090264;

    public static final int textView=0x7f09027a;

    public static final int textView2=0x7f09027b;

    public static final int textView3=0x7f09027c;

    public static final int textView4=0x7f09027d;

    public static final int textView5=0x7f09027e;

    public static final int textView7=0x7f09027f;

    public static final int thumbnail=0x7f090289;

    public static final int txtAbout=0x7f09029c;

    public static final int txtAlert=0x7f09029d;

    public static final int txtAlertPaymentMethod=0x7f09029e;

    public static final int txtBackup=0x7f09029f;

    public static final int txtBussinessName=0x7f0902a0;

    public static final int txtChangeConnection=0x7f0902a1;

    public static final int txtClasification=0x7f0902a2;

    public static final int txtClientName=0x7f0902a3;

    public static final int txtClientOrderTotalAlert=0x7f0902a4;

    public static final int txtCounted=0x7f0902a5;

    public static final int txtCredit=0x7f0902a6;

    public static final int txtCurrentBalance=0x7f0902a7;

    public static final int txtDate=0x7f0902a8;

    public static final int txtDaysOverdue=0x7f0902a9;

    public static final int txtDetailAmount=0x7f0902aa;

    public static final int txtDetailImport=0x7f0902ab;

    public static final int txtDetailNameArticle=0x7f0902ac;

    public static final int txtDetailPrice=0x7f0902ad;

    public static final int txtDevelopers=0x7f0902ae;

    public static final int txtDialogAmount=0x7f0902af;

    public static final int txtDialogArticleKey=0x7f0902b0;

    public static final int txtDialogDescription=0x7f0902b1;

    public static final int txtDialogIVA=0x7f0902b2;

    public static final int txtDialogImport=0x7f0902b3;

    public static final int txtDialogNameArticle=0x7f0902b4;

    public static final int txtDialogPrice=0x7f0902b5;

    public static final int txtDialogTotal=0x7f0902b6;

    public static final int txtDialogUM=0x7f0902b7;

    public static final int txtDirection=0x7f0902b8;

    public static final int txtDuration=0x7f0902b9;

    public static final int txtGoSettings=0x7f0902ba;

    public static final int txtIPCurrent=0x7f0902bb;

    public static final int txtIVAValue=0x7f0902bc;

    public static final int txtIVAValueD=0x7f0902bd;

    public static final int txtInfo=0x7f0902be;

    public static final int txtInfoError=0x7f0902bf;

    public static final int txtInfoVersion=0x7f0902c0;

    public static final int txtInformation=0x7f0902c1;

    public static final int txtInformation2=0x7f0902c2;

    public static final int txtLastBuy=0x7f0902c3;

    public static final int txtLastSync=0x7f0902c4;

    public static final int txtLimitCredit=0x7f0902c5;

    public static final int txtList=0x7f0902c6;

    public static final int txtLogout=0x7f0902c7;

    public static final int txtMessageNotDetails=0x7f0902c8;

    public static final int txtName=0x7f0902c9;

    public static final int txtNameApp=0x7f0902ca;

    public static final int txtNameArticle=0x7f0902cb;

    public static final int txtNameFamily=0x7f0902cc;

    public static final int txtNamePerson=0x7f0902cd;

    public static final int txtOrder=0x7f0902ce;

    public static final int txtPaymentMethod=0x7f0902cf;

    public static final int txtPhone=0x7f0902d0;

    public static final int txtRestore=0x7f0902d1;

    public static final int txtRute=0x7f0902d2;

    public static final int txtSettings=0x7f0902d3;

    public static final int txtSize=0x7f0902d4;

    public static final int txtStatus=0x7f0902d5;

    public static final int txtSubTitle=0x7f0902d6;

    public static final int txtSubTitlePaymentMethod=0x7f0902d7;

    public static final int txtSubTotalValue=0x7f0902d8;

    public static final int txtSubTotalValueD=0x7f0902d9;

    public static final int txtSubtitle=0x7f0902da;

    public static final int txtTitle=0x7f0902db;

    public static final int txtTitleArticle=0x7f0902dc;

    public static final int txtTitleConnection=0x7f0902dd;

    public static final int txtTitleIPExterna=0x7f0902de;

    public static final int txtTitleIPLocal=0x7f0902df;

    public static final int txtTitleIVA=0x7f0902e0;

    public static final int txtTitleOrder=0x7f0902e1;

    public static final int txtTitleOrderDetails=0x7f0902e2;

    public static final int txtTitlePaymentMethod=0x7f0902e3;

    public static final int txtTitleSubtotal=0x7f0902e4;

    public static final int txtTitleTotal=0x7f0902e5;

    public static final int txtTitleVisits=0x7f0902e6;

    public static final int txtTotalDetails=0x7f0902e7;

    public static final int txtTotalKgs=0x7f0902e8;

    public static final int txtTotalOrder=0x7f0902e9;

    public static final int txtTotalValue=0x7f0902ea;

    public static final int txtTotalValueD=0x7f0902eb;

    public static final int txtVersion=0x7f0902ec;

    public static final int txtVersionServer=0x7f0902ed;

    public static final int txtViewArticles=0x7f0902ee;

    public static final int txtViewClients=0x7f0902ef;

    public static final int txtViewComments=0x7f0902f0;

    public static final int txtViewDate=0x7f0902f1;

    public static final int txtViewDialogIVA=0x7f0902f2;

    public static final int txtViewDialogImport=0x7f0902f3;

    public static final int txtViewDialogTotal=0x7f0902f4;

    public static final int txtViewDocument=0x7f0902f5;

    public static final int txtViewInfo=0x7f0902f6;

    public static final int txtViewLastSync=0x7f0902f7;

    public static final int txtViewLists=0x7f0902f8;

    public static final int txtViewName=0x7f0902f9;

    public static final int txtViewNameLists=0x7f0902fa;

    public static final int txtViewPrices=0x7f0902fb;

    public static final int txtViewRoutes=0x7f0902fc;

    public static final int txtViewStatus=0x7f0902fd;

    public static final int txtViewSubTitle=0x7f0902fe;

    public static final int txtViewTitle=0x7f0902ff;

    public static final int txtViewTitlePrices=0x7f090300;

    public static final int txtViewTxt=0x7f090301;

    public static final int txtViewValueArticles=0x7f090302;

    public static final int txtViewValueClients=0x7f090303;

    public static final int txtViewValueLists=0x7f090304;

    public static final int txtViewValuePrices=0x7f090305;

    public static final int txtViewValueRoutes=0x7f090306;

    public static final int txtVisitClasification=0x7f090307;

    public static final int txtVisitTime=0x7f090308;

    public static final int txtVisits=0x7f090309;

    public static final int view=0x7f090311;

    public static final int view2=0x7f090312;

    private id() {}
  }

  public static final class layout {
    public static final int activity_about=0x7f0c001c;

    public static final int activity_account=0x7f0c001d;

    public static final int activity_articles=0x7f0c001e;

    public static final int activity_change_connection=0x7f0c001f;

    public static final int activity_client=0x7f0c0020;

    public static final int activity_credit_information_customer=0x7f0c0021;

    public static final int activity_details_order=0x7f0c0022;

    public static final int activity_details_order_others=0x7f0c0023;

    public static final int activity_download_data=0x7f0c0024;

    public static final int activity_list_clients=0x7f0c0025;

    public static final int activity_login=0x7f0c0026;

    public static final int activity_main=0x7f0c0027;

    public static final int activity_maps=0x7f0c0028;

    public static final int activity_maps_route=0x7f0c0029;

    public static final int activity_notifications_client=0x7f0c002a;

    public static final int activity_orders_others=0x7f0c002b;

    public static final int activity_payment_method=0x7f0c002c;

    public static final int activity_restore_dbbackup=0x7f0c002d;

    public static final int activity_update_app=0x7f0c002e;

    public static final int activity_visits=0x7f0c002f;

    public static final int bottom_sheet_menu_main=0x7f0c0031;

    public static final int bottom_sheet_no_server=0x7f0c0032;

    public static final int bottom_sheet_pin_unblock=0x7f0c0033;

    public static final int data_placeholder_layout=0x7f0c0035;

    public static final int dialog_product=0x7f0c0045;

    public static final int list_article=0x7f0c0046;

    public static final int list_button=0x7f0c0047;

    public static final int list_client=0x7f0c0048;

    public static final int list_client_prices=0x7f0c0049;

    public static final int list_collection=0x7f0c004a;

    public static final int list_details=0x7f0c004b;

    public static final int list_families=0x7f0c004c;

    public static final int list_files=0x7f0c004d;

    public static final int list_list=0x7f0c004e;

    public static final int list_notications_client=0x7f0c004f;

    public static final int list_order=0x7f0c0050;

    public static final int list_order_other=0x7f0c0051;

    public static final int list_visit=0x7f0c0052;

    private layout() {}
  }

  public static final class menu {
    public static final int menu_change_connection=0x7f0e0000;

    public static final int menu_login=0x7f0e0001;

    public static final int menu_main=0x7f0e0002;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher=0x7f0f0000;

    public static final int ic_launcher_foreground=0x7f0f0001;

    public static final int ic_launcher_round=0x7f0f0002;

    private mipmap() {}
  }

  public static final class raw {
    public static final int button_blue=0x7f110000;

    public static final int button_main=0x7f110001;

    public static final int egg=0x7f110002;

    private raw() {}
  }

  public static final class string {
    public static final int app_name=0x7f12001d;

    public static final int default_web_client_id=0x7f12003c;

    public static final int firebase_database_url=0x7f120046;

    public static final int gcm_defaultSenderId=0x7f120047;

    public static final int google_api_key=0x7f120048;

    public static final int google_app_id=0x7f120049;

    public static final int google_crash_reporting_api_key=0x7f12004a;

    public static final int google_maps_key=0x7f12004b;

    public static final int google_storage_bucket=0x7f12004c;

    public static final int project_id=0x7f1200b4;

    public static final int text_date_future=0x7f1200b8;

    public static final int text_date_future2=0x7f1200b9;

    public static final int text_date_hour=0x7f1200ba;

    public static final int text_date_hour2=0x7f1200bb;

    public static final int text_date_lastmonth=0x7f1200bc;

    public static final int text_date_lastmonth2=0x7f1200bd;

    public static final int text_date_lastweek=0x7f1200be;

    public static final int text_date_lastweek2=0x7f1200bf;

    public static final int text_date_lastyear=0x7f1200c0;

    public static final int text_date_lastyear2=0x7f1200c1;

    public static final int text_date_minute=0x7f1200c2;

    public static final int text_date_minute2=0x7f1200c3;

    public static final int text_date_rightnow=0x7f1200c4;

    public static final int text_date_rightnow2=0x7f1200c5;

    public static final int text_date_xdays=0x7f1200c6;

    public static final int text_date_xdays2=0x7f1200c7;

    public static final int text_date_xhours=0x7f1200c8;

    public static final int text_date_xhours2=0x7f1200c9;

    public static final int text_date_xminutes=0x7f1200ca;

    public static final int text_date_xminutes2=0x7f1200cb;

    public static final int text_date_xmonths=0x7f1200cc;

    public static final int text_date_xmonths2=0x7f1200cd;

    public static final int text_date_xseconds=0x7f1200ce;

    public static final int text_date_xseconds2=0x7f1200cf;

    public static final int text_date_xweeks=0x7f1200d0;

    public static final int text_date_xweeks2=0x7f1200d1;

    public static final int text_date_xyears=0x7f1200d2;

    public static final int text_date_xyears2=0x7f1200d3;

    public static final int text_date_yesterday=0x7f1200d4;

    public static final int text_date_yesterday2=0x7f1200d5;

    public static final int title_activity_maps=0x7f1200d6;

    private string() {}
  }

  public static final class style {
    public static final int AppBottomSheetDialogTheme=0x7f130008;

    public static final int AppModalStyle=0x7f130009;

    public static final int AppTheme=0x7f13000a;

    public static final int AppTheme_Launcher=0x7f13000b;

    public static final int AppTheme_NoActionBar=0x7f13000c;

    public static final int BaseBottomSheetDialog=0x7f13011b;

    public static final int BottomSheet=0x7f13011d;

    public static final int BottomSheetDialogTheme=0x7f13011e;

    public static final int CircularProgress=0x7f130122;

    public static final int ThemeOverlay_CircularMenu=0x7f1302b0;

    private style() {}
  }

  public static final class xml {
    public static final int file_path=0x7f150000;

    public static final int network_security_config=0x7f150002;

    private xml() {}
  }
}
