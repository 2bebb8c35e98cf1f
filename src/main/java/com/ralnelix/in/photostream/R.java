package com.ralnelix.in.photostream;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fadein=0x7f040000;
        public static final int fadeout=0x7f040001;
    };
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adUnitId=0x7f010001;
        public static final int backgroundColor=0x7f010002;
        public static final int keywords=0x7f010005;
        public static final int primaryTextColor=0x7f010003;
        public static final int refreshInterval=0x7f010006;
        public static final int secondaryTextColor=0x7f010004;
    };
    public static final class color {
        public static final int Black=0x7f060002;
        public static final int Slate_Grey=0x7f060000;
        public static final int bright_orange=0x7f060003;
        public static final int dark_grey=0x7f060008;
        public static final int darker_shade_of_grey=0x7f06000a;
        public static final int deepblue=0x7f06000b;
        public static final int flickrpink=0x7f060007;
        public static final int green_header=0x7f060005;
        public static final int light_green=0x7f060004;
        public static final int lightblue=0x7f06000c;
        public static final int normal_grey=0x7f060001;
        public static final int superlightgrey=0x7f06000d;
        public static final int white=0x7f060006;
        public static final int yellow=0x7f060009;
    };
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int activity_tab_grey=0x7f020001;
        public static final int activity_tab_white=0x7f020002;
        public static final int actual_upload_button=0x7f020003;
        public static final int actual_upload_normal=0x7f020004;
        public static final int actual_upload_pressed=0x7f020005;
        public static final int add=0x7f020006;
        public static final int advanced_logo=0x7f020007;
        public static final int alert_small=0x7f020008;
        public static final int app_main_logo=0x7f020009;
        public static final int appicon=0x7f02000a;
        public static final int auth_key=0x7f02000b;
        public static final int auth_key_button=0x7f02000c;
        public static final int auth_key_pressed=0x7f02000d;
        public static final int background_gradient=0x7f02000e;
        public static final int black_paper=0x7f02000f;
        public static final int brushedmetal=0x7f020010;
        public static final int buddyicon=0x7f020011;
        public static final int color_chooser_black=0x7f020012;
        public static final int color_chooser_black_unselected=0x7f020013;
        public static final int color_chooser_white=0x7f020014;
        public static final int color_chooser_white_unselected=0x7f020015;
        public static final int comments=0x7f020016;
        public static final int contacts_tab_grey=0x7f020017;
        public static final int contacts_tab_white=0x7f020018;
        public static final int default_photo=0x7f020019;
        public static final int edit=0x7f02001a;
        public static final int edit_button=0x7f02001b;
        public static final int edit_pressed=0x7f02001c;
        public static final int email=0x7f02001d;
        public static final int facebook=0x7f02001e;
        public static final int favourite=0x7f02001f;
        public static final int home=0x7f020020;
        public static final int icon=0x7f020021;
        public static final int info_icon=0x7f020022;
        public static final int loading=0x7f020023;
        public static final int logout=0x7f020024;
        public static final int next=0x7f020025;
        public static final int next_invert=0x7f020026;
        public static final int not_available=0x7f020027;
        public static final int online=0x7f020028;
        public static final int photodetails=0x7f020029;
        public static final int photos_tab_grey=0x7f02002a;
        public static final int photos_tab_white=0x7f02002b;
        public static final int prev=0x7f02002c;
        public static final int prev_invert=0x7f02002d;
        public static final int readme=0x7f02002e;
        public static final int refresh=0x7f02002f;
        public static final int refresh_button_contacts=0x7f020030;
        public static final int refresh_button_photos=0x7f020031;
        public static final int refresh_pressed=0x7f020032;
        public static final int rounded_blue_rectangle=0x7f020033;
        public static final int rounded_dark_blue_rectangle=0x7f020034;
        public static final int rounded_dark_grey_rectangle=0x7f020035;
        public static final int rounded_grey_rectangle=0x7f020036;
        public static final int row=0x7f020037;
        public static final int search2=0x7f020038;
        public static final int search2_pressed=0x7f020039;
        public static final int search_button=0x7f02003a;
        public static final int searchicon=0x7f02003b;
        public static final int share=0x7f02003c;
        public static final int stop_refresh=0x7f02003d;
        public static final int stop_refresh_button_contacts=0x7f02003e;
        public static final int stop_refresh_button_photos=0x7f02003f;
        public static final int stop_refresh_pressed=0x7f020040;
        public static final int tab_contacts=0x7f020041;
        public static final int tab_portfolio=0x7f020042;
        public static final int tab_updates=0x7f020043;
        public static final int teaser=0x7f020044;
        public static final int upload_button=0x7f020045;
        public static final int upload_icon=0x7f020046;
        public static final int upload_message=0x7f020047;
        public static final int upload_photo=0x7f020048;
        public static final int upload_photo_pressed=0x7f020049;
        public static final int warning=0x7f02004a;
        public static final int white_round_gradient=0x7f02004b;
    };
    public static final class id {
        public static final int BANNER=0x7f050000;
        public static final int EditText01=0x7f050069;
        public static final int EditText02=0x7f05006c;
        public static final int IAB_BANNER=0x7f050002;
        public static final int IAB_LEADERBOARD=0x7f050003;
        public static final int IAB_MRECT=0x7f050001;
        public static final int LinearLayout04=0x7f050007;
        public static final int ListView01=0x7f050015;
        public static final int RelativeLayout01=0x7f050005;
        public static final int RelativeLayout02=0x7f050020;
        public static final int RelativeLayout03=0x7f05002d;
        public static final int SDCardPhotoList=0x7f050064;
        public static final int TextView01=0x7f050022;
        public static final int TextView02=0x7f050023;
        public static final int TextView03=0x7f050024;
        public static final int aboutButton=0x7f050053;
        public static final int adView=0x7f050025;
        public static final int addComment=0x7f05000b;
        public static final int addCommentDivision=0x7f05000e;
        public static final int addToFav=0x7f050009;
        public static final int afterAuthDiv=0x7f050042;
        public static final int artist=0x7f050026;
        public static final int authenticateButton=0x7f050019;
        public static final int authenticatedUserLocation=0x7f050046;
        public static final int authenticatedUserName=0x7f050045;
        public static final int backbutton=0x7f050029;
        public static final int baseLayout=0x7f05001e;
        public static final int batchUpload=0x7f050066;
        public static final int beforeAuthDiv=0x7f05004d;
        public static final int blackColor=0x7f05002a;
        public static final int buddyIcon=0x7f050044;
        public static final int buddyicon=0x7f050058;
        public static final int cancelComment=0x7f050011;
        public static final int comments=0x7f05000a;
        public static final int commentsDivision=0x7f050012;
        public static final int contactImg=0x7f050021;
        public static final int currentFolder=0x7f050033;
        public static final int descBlock=0x7f05006b;
        public static final int description=0x7f05000d;
        public static final int doNotRateEver=0x7f05005c;
        public static final int editHelperMessage=0x7f05006a;
        public static final int facebookButton=0x7f050052;
        public static final int favourites=0x7f050008;
        public static final int feedButton=0x7f05003a;
        public static final int flickrname=0x7f050059;
        public static final int full_photo=0x7f050055;
        public static final int gallery=0x7f05003c;
        public static final int gridview=0x7f050028;
        public static final int header=0x7f050014;
        public static final int heading=0x7f050063;
        public static final int icon=0x7f05002e;
        public static final int innerLayout=0x7f050062;
        public static final int keypart1=0x7f050016;
        public static final int keypart2=0x7f050017;
        public static final int keypart3=0x7f050018;
        public static final int label=0x7f050038;
        public static final int layout_root=0x7f05001a;
        public static final int loading=0x7f050013;
        public static final int loadingProgressBar=0x7f050061;
        public static final int location=0x7f05002f;
        public static final int login=0x7f050037;
        public static final int mainpage=0x7f05003e;
        public static final int message=0x7f05001c;
        public static final int myComment=0x7f05000f;
        public static final int needsToBeUploaded=0x7f050067;
        public static final int nextbutton=0x7f05002c;
        public static final int openBrowser=0x7f05004e;
        public static final int parentLayout=0x7f050004;
        public static final int permissionButton=0x7f050039;
        public static final int photoDetails=0x7f05003d;
        public static final int postOnFB=0x7f050065;
        public static final int proceedToHomeButton=0x7f05004f;
        public static final int productHeader=0x7f050040;
        public static final int productLogo=0x7f050041;
        public static final int progressbar_default=0x7f05001b;
        public static final int rateNow=0x7f05005b;
        public static final int rateme=0x7f05005a;
        public static final int readmeButton=0x7f050054;
        public static final int readmeTitle=0x7f05005f;
        public static final int remindMeLater=0x7f05005d;
        public static final int saveComment=0x7f050010;
        public static final int saveUploadFolder=0x7f050036;
        public static final int seek=0x7f050027;
        public static final int selectUploadFolder=0x7f050035;
        public static final int selectedPhoto=0x7f050006;
        public static final int shareButton=0x7f050051;
        public static final int site=0x7f050060;
        public static final int status_icon=0x7f050030;
        public static final int status_progress=0x7f050032;
        public static final int status_text=0x7f050031;
        public static final int syncContacts=0x7f05004c;
        public static final int syncContactsDiv=0x7f05004a;
        public static final int syncContactsStatus=0x7f05004b;
        public static final int syncPhotos=0x7f050049;
        public static final int syncPhotosDiv=0x7f050047;
        public static final int syncPhotosStatus=0x7f050048;
        public static final int tandc=0x7f05005e;
        public static final int text1=0x7f05003b;
        public static final int title=0x7f05000c;
        public static final int titleBlock=0x7f050068;
        public static final int topLL=0x7f05003f;
        public static final int topLayout=0x7f05001f;
        public static final int uploadMessage=0x7f050034;
        public static final int upload_button=0x7f050050;
        public static final int webview=0x7f05001d;
        public static final int welcomeBlock=0x7f050043;
        public static final int whiteColor=0x7f05002b;
        public static final int zoomIN=0x7f050056;
        public static final int zoomOUT=0x7f050057;
    };
    public static final class layout {
        public static final int aboutphoto=0x7f030000;
        public static final int alert_dialog_layout=0x7f030001;
        public static final int browser_dialog=0x7f030002;
        public static final int busy_dialog=0x7f030003;
        public static final int contactlistview=0x7f030004;
        public static final int contactphotostream=0x7f030005;
        public static final int contacts_listing_page=0x7f030006;
        public static final int custom_dialog=0x7f030007;
        public static final int custom_notiification_layout=0x7f030008;
        public static final int directorybrowser=0x7f030009;
        public static final int fblogin=0x7f03000a;
        public static final int file_list_row=0x7f03000b;
        public static final int gallery=0x7f03000c;
        public static final int home_screen=0x7f03000d;
        public static final int image_browser_dialog=0x7f03000e;
        public static final int image_display_dialog=0x7f03000f;
        public static final int listview=0x7f030010;
        public static final int main=0x7f030011;
        public static final int rateme=0x7f030012;
        public static final int readme=0x7f030013;
        public static final int search_results_page=0x7f030014;
        public static final int single_bold_blue_textview=0x7f030015;
        public static final int single_textview_with_seperator=0x7f030016;
        public static final int tabbed_view=0x7f030017;
        public static final int terms_condition=0x7f030018;
        public static final int updates_page=0x7f030019;
        public static final int updatesview=0x7f03001a;
        public static final int upload_page=0x7f03001b;
        public static final int uploadableview=0x7f03001c;
        public static final int userphotostream=0x7f03001d;
    };
    public static final class string {
        public static final int ALERT_DIALOG_TEXT=0x7f080021;
        public static final int AUTHENTICATION_KEY_LABEL=0x7f080020;
        public static final int DYNAMIC_SCREEN_BACKUP_URL=0x7f080033;
        public static final int EM_AUTHENTICATED_WEBSERVICE_URL=0x7f080034;
        public static final int FACEBOOK_SHARE_URL=0x7f080035;
        public static final int LOADING_MESSAGE=0x7f080026;
        public static final int NETWORK_ISSUE=0x7f080028;
        public static final int REFRESH_MESSAGE=0x7f080025;
        public static final int SHARE_BODY_CONTENT=0x7f080023;
        public static final int SHARE_BODY_CONTENT_FB=0x7f080024;
        public static final int SHARE_SUBJECT_CONTENT=0x7f080022;
        public static final int WAITING_MESSAGE=0x7f080027;
        public static final int about=0x7f080004;
        public static final int aboutA1=0x7f080006;
        public static final int aboutA2=0x7f080008;
        public static final int aboutA3=0x7f08000a;
        public static final int aboutA4=0x7f08000c;
        public static final int aboutQ1=0x7f080005;
        public static final int aboutQ2=0x7f080007;
        public static final int aboutQ3=0x7f080009;
        public static final int aboutQ4=0x7f08000b;
        public static final int app_name=0x7f080000;
        public static final int app_version=0x7f080001;
        public static final int authentication_help_msg_1=0x7f080002;
        public static final int authentication_help_msg_2=0x7f080003;
        public static final int contact_download_service_label=0x7f08002e;
        public static final int contact_download_service_started=0x7f08002d;
        public static final int exceptionMessage=0x7f08001f;
        public static final int group_download_service_label=0x7f08002c;
        public static final int group_download_service_started=0x7f08002b;
        public static final int newer_photos_sync_text=0x7f080032;
        public static final int older_photos_sync_text=0x7f080031;
        public static final int photo_download_service_label=0x7f08002a;
        public static final int photo_download_service_started=0x7f080029;
        public static final int photo_upload_service_label=0x7f080030;
        public static final int photo_upload_service_started=0x7f08002f;
        public static final int readme=0x7f08000d;
        public static final int readme1=0x7f08000e;
        public static final int readme10=0x7f080017;
        public static final int readme11=0x7f080018;
        public static final int readme12=0x7f080019;
        public static final int readme13=0x7f08001a;
        public static final int readme14=0x7f08001b;
        public static final int readme2=0x7f08000f;
        public static final int readme3=0x7f080010;
        public static final int readme4=0x7f080011;
        public static final int readme5=0x7f080012;
        public static final int readme6=0x7f080013;
        public static final int readme7=0x7f080014;
        public static final int readme8=0x7f080015;
        public static final int readme9=0x7f080016;
        public static final int readmeDont=0x7f08001c;
        public static final int readmeDont1=0x7f08001d;
        public static final int readmeDont2=0x7f08001e;
    };
    public static final class style {
        public static final int NewDialog=0x7f070002;
        public static final int WindlowLessDialogTheme=0x7f070003;
        public static final int WindlowLessFramelessDialogTheme=0x7f070004;
        public static final int moshoDialog=0x7f070000;
        public static final int moshoDialog_Title=0x7f070001;
    };
    public static final class styleable {
        /** Attributes that can be used with a com_google_ads_AdView.
           @see #com_google_ads_AdView_adSize
           @see #com_google_ads_AdView_adUnitId
           @see #com_google_ads_AdView_backgroundColor
           @see #com_google_ads_AdView_keywords
           @see #com_google_ads_AdView_primaryTextColor
           @see #com_google_ads_AdView_refreshInterval
           @see #com_google_ads_AdView_secondaryTextColor
         */
        public static final int[] com_google_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        /**
           @attr name com.google.ads:adSize
        */
        public static final int com_google_ads_AdView_adSize = 0;
        /**
           @attr name com.google.ads:adUnitId
          */
        public static final int com_google_ads_AdView_adUnitId = 1;
        /**
           @attr name com.google.ads:backgroundColor
        */
        public static final int com_google_ads_AdView_backgroundColor = 2;
        /**
           @attr name com.google.ads:keywords
        */
        public static final int com_google_ads_AdView_keywords = 5;
        /**
           @attr name com.google.ads:primaryTextColor
        */
        public static final int com_google_ads_AdView_primaryTextColor = 3;
        /**
           @attr name com.google.ads:refreshInterval
        */
        public static final int com_google_ads_AdView_refreshInterval = 6;
        /**
           @attr name com.google.ads:secondaryTextColor
        */
        public static final int com_google_ads_AdView_secondaryTextColor = 4;
    };
}
