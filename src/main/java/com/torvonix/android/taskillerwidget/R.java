package com.torvonix.android.taskillerwidget;

public final class R {
    public static final class array {
        public static final int list_dialog = 0x7f090000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black = 0x7f060012;
        public static final int blue = 0x7f060013;
        public static final int bttext = 0x7f06000a;
        public static final int color_black = 0x7f060000;
        public static final int color_button = 0x7f060007;
        public static final int color_coffee = 0x7f060006;
        public static final int color_white = 0x7f060001;
        public static final int green = 0x7f06000d;
        public static final int guide_bg = 0x7f060011;
        public static final int halftransparent = 0x7f060010;
        public static final int memoryTV = 0x7f060008;
        public static final int pnTC = 0x7f060009;
        public static final int recommend_dialog_between_btn_color = 0x7f060005;
        public static final int recommend_dialog_line_color = 0x7f060002;
        public static final int recommend_dialog_text_color = 0x7f060004;
        public static final int red = 0x7f06000e;
        public static final int rom_progress = 0x7f06000b;
        public static final int transparent = 0x7f06000c;
        public static final int white_without_transparent = 0x7f060003;
        public static final int yellow = 0x7f06000f;
    }
    public static final class dimen {
        public static final int availRellefpad = 0x7f08000d;
        public static final int availReltoppad = 0x7f08000e;
        public static final int avaiMFS = 0x7f080000;
        public static final int icondimen = 0x7f080004;
        public static final int iconmargin = 0x7f080009;
        public static final int iconpadding = 0x7f08000c;
        public static final int ibtwidth = 0x7f080006;
        public static final int itemmargin = 0x7f080005;
        public static final int memoryFS = 0x7f080001;
        public static final int memTextmar = 0x7f080007;
        public static final int processName = 0x7f080002;
        public static final int progressbar = 0x7f08000b;
        public static final int starmargin = 0x7f080008;
        public static final int toastFS = 0x7f080003;
        public static final int widgetTextBM = 0x7f08000a;
    }
    public static final class drawable {
        public static final int bbar_bg_normal = 0x7f020000;
        public static final int bbar_bg_selected = 0x7f020001;
        public static final int bg_alarm = 0x7f020002;
        public static final int blue_line = 0x7f020003;
        public static final int bt_bg = 0x7f020004;
        public static final int bt_selected = 0x7f020005;
        public static final int bt_unselected = 0x7f020006;
        public static final int config_bg = 0x7f020007;
        public static final int config_bt_bg = 0x7f020008;
        public static final int ic_launcher = 0x7f020009;
        public static final int icon = 0x7f02000a;
        public static final int icon_download = 0x7f02000b;
        public static final int kill_all_normal = 0x7f02000c;
        public static final int kill_all_selected = 0x7f02000d;
        public static final int kill_mark_normal = 0x7f02000e;
        public static final int kill_mark_selected = 0x7f02000f;
        public static final int kill_selected_selected = 0x7f020010;
        public static final int kill_selected_unselected = 0x7f020011;
        public static final int kill_unselected = 0x7f020012;
        public static final int killallbk = 0x7f020013;
        public static final int killbuttonbk = 0x7f020014;
        public static final int killprocess_guide = 0x7f020015;
        public static final int killselectedbk = 0x7f020016;
        public static final int loadmore_bg = 0x7f020017;
        public static final int loadmore_selected = 0x7f020018;
        public static final int loadmore_unselected = 0x7f020019;
        public static final int loadzdbox_bg = 0x7f02001a;
        public static final int loadzdbox_selected = 0x7f02001b;
        public static final int loadzdbox_unselected = 0x7f02001c;
        public static final int memoryprog = 0x7f02001d;
        public static final int protect_bk_all = 0x7f02001e;
        public static final int protect_bk_buttom = 0x7f02001f;
        public static final int protect_bk_mid = 0x7f020020;
        public static final int protect_bk_tip = 0x7f020021;
        public static final int protect_bk_top = 0x7f020022;
        public static final int protected_mark = 0x7f020023;
        public static final int rightbottom = 0x7f020024;
        public static final int software_process_bar = 0x7f020025;
        public static final int task_kill_all = 0x7f020026;
        public static final int uninstall_info_bg = 0x7f020027;
        public static final int widget_background_selected_white = 0x7f020028;
        public static final int widget_background_unselected_white = 0x7f020029;
        public static final int wifibackground = 0x7f02002a;
    }
    public static final class id {
        public static final int RelativeLayout = 0x7f0b0006;
        public static final int WebView = 0x7f0b002e;
        public static final int abitem = 0x7f0b0039;
        public static final int appNameTextView = 0x7f0b0001;
        public static final int availRelativeLayout = 0x7f0b0014;
        public static final int backLayout = 0x7f0b0023;
        public static final int backRelativeLayout = 0x7f0b0024;
        public static final int btlayout = 0x7f0b0034;
        public static final int checkStateImageView = 0x7f0b0027;
        public static final int choose_widget = 0x7f0b0032;
        public static final int details = 0x7f0b002d;
        public static final int donetext = 0x7f0b000d;
        public static final int emptyProgressBar = 0x7f0b000f;
        public static final int fbitem = 0x7f0b0037;
        public static final int functionTextView = 0x7f0b0003;
        public static final int icon = 0x7f0b0009;
        public static final int iconImageView = 0x7f0b0025;
        public static final int imageView1 = 0x7f0b0031;
        public static final int killAllImageButton = 0x7f0b001c;
        public static final int killAllTextView = 0x7f0b001d;
        public static final int killProcessSettingTextView = 0x7f0b0020;
        public static final int killSelectTextView = 0x7f0b001a;
        public static final int killSelectedImageButton = 0x7f0b0019;
        public static final int kpiconImageView = 0x7f0b0000;
        public static final int leftImageView = 0x7f0b0008;
        public static final int leftLinearLayout = 0x7f0b0018;
        public static final int leftRelativeLayout = 0x7f0b0007;
        public static final int leftTextView = 0x7f0b0022;
        public static final int linearLayout1 = 0x7f0b0028;
        public static final int linearLayoutMo = 0x7f0b0017;
        public static final int listView1 = 0x7f0b001e;
        public static final int loadmoreImageView = 0x7f0b0036;
        public static final int loadzdboxImageView = 0x7f0b0035;
        public static final int mailTextView = 0x7f0b0004;
        public static final int memeryTextView = 0x7f0b002a;
        public static final int memory = 0x7f0b0012;
        public static final int memorypb = 0x7f0b0015;
        public static final int noEmptyRelativeLayout = 0x7f0b0010;
        public static final int percent = 0x7f0b0016;
        public static final int proBar = 0x7f0b000c;
        public static final int proText = 0x7f0b000b;
        public static final int processTextView = 0x7f0b0029;
        public static final int processcount = 0x7f0b0013;
        public static final int qqTextView = 0x7f0b0005;
        public static final int relativeLayout = 0x7f0b001f;
        public static final int relativeLayout1 = 0x7f0b000e;
        public static final int rightLinearLayout = 0x7f0b001b;
        public static final int rightbottomlinearLayout = 0x7f0b002b;
        public static final int scrollView1 = 0x7f0b0030;
        public static final int starImageView = 0x7f0b0026;
        public static final int textErrorView = 0x7f0b002f;
        public static final int title = 0x7f0b000a;
        public static final int titleRelativeLayout = 0x7f0b0011;
        public static final int toastTextView = 0x7f0b002c;
        public static final int upitem = 0x7f0b0038;
        public static final int versionTextView = 0x7f0b0002;
        public static final int wifiImageView = 0x7f0b0021;
        public static final int zdtool = 0x7f0b0033;
    }
    public static final class layout {
        public static final int about_layout = 0x7f030000;
        public static final int config_layout = 0x7f030001;
        public static final int download_notify = 0x7f030002;
        public static final int killprocess_activity = 0x7f030003;
        public static final int killprocess_layout = 0x7f030004;
        public static final int killprocess_tiltle = 0x7f030005;
        public static final int listviewitem = 0x7f030006;
        public static final int normal_notify = 0x7f030007;
        public static final int webview_layout = 0x7f030008;
        public static final int widget_guide = 0x7f030009;
    }
    public static final class menu {
        public static final int mainmenu = 0x7f0a0000;
    }
    public static final class string {
        public static final int about = 0x7f05002c;
        public static final int aboutversion = 0x7f05002d;
        public static final int add_guide = 0x7f05003a;
        public static final int app_download_service_text = 0x7f050013;
        public static final int app_name = 0x7f050001;
        public static final int app_name_process = 0x7f050002;
        public static final int available = 0x7f050024;
        public static final int availablemem = 0x7f050026;
        public static final int avaimem = 0x7f050019;
        public static final int cancel = 0x7f050028;
        public static final int channel = 0x7f050000;
        public static final int clearfinal = 0x7f05001d;
        public static final int click_addwidget = 0x7f05003c;
        public static final int click_choosewidget = 0x7f05003d;
        public static final int click_install = 0x7f050045;
        public static final int configToast = 0x7f050037;
        public static final int configlfbt = 0x7f050035;
        public static final int configrgbt = 0x7f050036;
        public static final int copyright = 0x7f050031;
        public static final int done = 0x7f05003f;
        public static final int download = 0x7f05000e;
        public static final int download_back = 0x7f050004;
        public static final int download_cancel = 0x7f050003;
        public static final int download_f = 0x7f050007;
        public static final int download_finished = 0x7f05000a;
        public static final int download_more = 0x7f050044;
        public static final int download_zdbox = 0x7f050043;
        public static final int downloading = 0x7f050006;
        public static final int email = 0x7f05002f;
        public static final int enterinto_background_downdload = 0x7f050014;
        public static final int free_lable = 0x7f050027;
        public static final int freeback = 0x7f05002a;
        public static final int function = 0x7f05002e;
        public static final int group = 0x7f050030;
        public static final int guide = 0x7f050017;
        public static final int guidetitle = 0x7f050018;
        public static final int hello = 0x7f050015;
        public static final int installed_toast = 0x7f050008;
        public static final int isInstalledZDBOX = 0x7f050039;
        public static final int killall = 0x7f05001c;
        public static final int killprocess = 0x7f050016;
        public static final int killselect = 0x7f05001b;
        public static final int leftTitle = 0x7f05001a;
        public static final int long_click = 0x7f05003b;
        public static final int long_detail = 0x7f050042;
        public static final int memoryinfo = 0x7f05001f;
        public static final int no = 0x7f05000c;
        public static final int no_net = 0x7f05000d;
        public static final int nocalcu = 0x7f050020;
        public static final int noprocess = 0x7f050023;
        public static final int ok = 0x7f05000b;
        public static final int processcount = 0x7f050025;
        public static final int protectedclick = 0x7f050029;
        public static final int protectedtoast = 0x7f050022;
        public static final int quick_click = 0x7f050041;
        public static final int re_download_text = 0x7f050012;
        public static final int removetoast = 0x7f050021;
        public static final int stop_download_text = 0x7f050011;
        public static final int str_feedback_default_content_title = 0x7f050033;
        public static final int str_select_email_client = 0x7f050034;
        public static final int sure_re_download = 0x7f050010;
        public static final int sure_stop_download = 0x7f05000f;
        public static final int test_sd = 0x7f050005;
        public static final int tips = 0x7f050032;
        public static final int toastDownload = 0x7f050038;
        public static final int upgrade = 0x7f05002b;
        public static final int usememory = 0x7f05001e;
        public static final int zdbox = 0x7f050009;
        public static final int zdtool = 0x7f05003e;
        public static final int zdtool_wifi = 0x7f050040;
    }
    public static final class style {
        public static final int AppTheme = 0x7f070000;
        public static final int config_dialog = 0x7f070003;
        public static final int notificationBarIcon = 0x7f070001;
        public static final int notificationBarText = 0x7f070002;
    }
    public static final class xml {
        public static final int killprocess_provider = 0x7f040000;
    }
}
