package jp.co.velralio.dsdk.decolet;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int c0_bf014=0x7f020000;
        public static final int c0_bf0b3=0x7f020001;
        public static final int c0_bf155=0x7f020002;
        public static final int c0_bf156=0x7f020003;
        public static final int c0_bf157=0x7f020004;
        public static final int c0_bf158=0x7f020005;
        public static final int c0_bf159=0x7f020006;
        public static final int c0_bf15a=0x7f020007;
        public static final int c0_bf15b=0x7f020008;
        public static final int c0_bf15c=0x7f020009;
        public static final int c0_bf15d=0x7f02000a;
        public static final int c0_bf15e=0x7f02000b;
        public static final int c0_bf15f=0x7f02000c;
        public static final int c0_xf002=0x7f02000d;
        public static final int c0_xf003=0x7f02000e;
        public static final int ic_launcher=0x7f02000f;
        public static final int selector_button_xbac_02=0x7f020010;
        public static final int xbac_02b=0x7f020011;
        public static final int xbac_02h=0x7f020012;
        public static final int xbac_02s=0x7f020013;
        public static final int xw_d_01b=0x7f020014;
    }
    public static final class layout {
        public static final int activity_error_window=0x7f030000;
        public static final int activity_esa_logo=0x7f030001;
        public static final int activity_expiration=0x7f030002;
        public static final int activity_java_logo=0x7f030003;
        public static final int activity_memory_shortage=0x7f030004;
        public static final int activity_near_end=0x7f030005;
        public static final int activity_over_max=0x7f030006;
        public static final int activity_watch_dog=0x7f030007;
        public static final int activity_watch_dog_detail=0x7f030008;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
        public static final int AppTranslucentTheme=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int host_name=0x7f050001;
        public static final int port=0x7f050002;
        public static final int systemactivity_error_label=0x7f05000e;
        public static final int systemactivity_expiration_label=0x7f05000f;
        public static final int systemactivity_memory_shortage_label_1=0x7f050012;
        public static final int systemactivity_memory_shortage_label_2=0x7f050013;
        public static final int systemactivity_memory_shortage_label_3=0x7f050014;
        public static final int systemactivity_memory_shortage_label_4=0x7f050015;
        public static final int systemactivity_memory_shortage_title=0x7f050016;
        public static final int systemactivity_near_end_label=0x7f050011;
        public static final int systemactivity_over_max_label=0x7f050010;
        public static final int systemactivity_starting_logo_1=0x7f05000c;
        public static final int systemactivity_starting_logo_2=0x7f05000d;
        public static final int systemactivity_watchdog_button_close=0x7f05001c;
        public static final int systemactivity_watchdog_button_detail=0x7f05001b;
        public static final int systemactivity_watchdog_error=0x7f050019;
        public static final int systemactivity_watchdog_label=0x7f050017;
        public static final int systemactivity_watchdog_location=0x7f05001a;
        public static final int systemactivity_watchdog_warning=0x7f050018;
        public static final int title_activity_error_window=0x7f050005;
        public static final int title_activity_esa_logo=0x7f050004;
        public static final int title_activity_expiration=0x7f050007;
        public static final int title_activity_java_logo=0x7f050003;
        public static final int title_activity_memory_shortage=0x7f050008;
        public static final int title_activity_near_end=0x7f050009;
        public static final int title_activity_over_max=0x7f050006;
        public static final int title_activity_watch_dog=0x7f05000a;
        public static final int title_activity_watch_dog_detail=0x7f05000b;
    }
    public static final class id {
        public static final int buttonClose=0x7f070014;
        public static final int buttonDetail=0x7f070013;
        public static final int errorLabel1=0x7f070001;
        public static final int iconExclamation=0x7f070003;
        public static final int iconLogoEsa=0x7f070000;
        public static final int iconLogoJava=0x7f070008;
        public static final int iconProgress=0x7f070006;
        public static final int iconRightArrow=0x7f07000d;
        public static final int textArea=0x7f070012;
        public static final int textCenterPoint=0x7f070002;
        public static final int textExpirationLabel=0x7f070007;
        public static final int textExpirationLabelAppName=0x7f07000f;
        public static final int textExpirationLabelTitle=0x7f07000e;
        public static final int textLogoLabel1=0x7f070004;
        public static final int textLogoLabel2=0x7f070005;
        public static final int textNearEndLabel=0x7f070010;
        public static final int textOverMaxLabel=0x7f070011;
        public static final int textWarnLabel1=0x7f070009;
        public static final int textWarnLabel2=0x7f07000a;
        public static final int textWarnLabel3=0x7f07000b;
        public static final int textWarnLabel4=0x7f07000c;
    }
    public static final class color {
        public static final int black=0x7f040000;
        public static final int blue=0x7f040001;
        public static final int cyan=0x7f040002;
        public static final int dkgray=0x7f040003;
        public static final int gray=0x7f040004;
        public static final int green=0x7f040005;
        public static final int ltgray=0x7f040006;
        public static final int magenta=0x7f040007;
        public static final int red=0x7f040008;
        public static final int transparent=0x7f040009;
        public static final int white=0x7f04000a;
        public static final int yellow=0x7f04000b;
        public static final int transparent_ltgray=0x7f04000c;
    }
}
