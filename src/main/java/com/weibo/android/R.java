package com.weibo.android;

public final class R {
    public static final class color {
        public static final int dialog_title_blue = 2131034114;
        public static final int text_num_gray = 2131034113;
        public static final int transparent = 2131034112;
    }

    public static final class dimen {
        public static final int dialog_bottom_margin = 2131099651;
        public static final int dialog_btn_close_right_margin = 2131099652;
        public static final int dialog_btn_close_top_margin = 2131099653;
        public static final int dialog_left_margin = 2131099648;
        public static final int dialog_right_margin = 2131099650;
        public static final int dialog_title_height = 2131099655;
        public static final int dialog_title_logo_left_margin = 2131099654;
        public static final int dialog_top_margin = 2131099649;
    }

    public static final class drawable {
        public static final int bg_btn = 2130837508;
        public static final int bg_content = 2130837509;
        public static final int bg_delwords = 2130837510;
        public static final int bg_delwords_nor = 2130837511;
        public static final int bg_delwords_sel = 2130837512;
        public static final int bg_title = 2130837513;
        public static final int close_normal = 2130837522;
        public static final int close_press = 2130837523;
        public static final int close_selector = 2130837524;
        public static final int del_pic = 2130837572;
        public static final int dialog_bg = 2130837574;
        public static final int dota = 2130837595;
        public static final int icon = 2130837765;
        public static final int icon_delwords = 2130837766;
        public static final int image_background = 2130837767;
        public static final int title_logo = 2130837868;
    }
    
    public static final class id {
        
        public static final int btnClose = 2131362193;
        public static final int btnSend = 2131362194;
        public static final int etEdit = 2131362202;
        public static final int flPic = 2131362199;
        public static final int ivDelPic = 2131362201;
        public static final int ivImage = 2131362200;
        public static final int llImage = 2131362195;
        public static final int ll_text_limit_unit = 2131362197;
        public static final int rlTitle = 2131362192;
        public static final int rlTotal = 2131362196;
        public static final int tv_text_limit = 2131362198;
    }

    public static final class layout {
        public static final int share_mblog_view = 2130903105;
    }
    
    public static final class style {
        public static final int ContentOverlay = 2131230720;
    }
    
    public static final class string {
        public static final int app_name = 2131165189;
        public static final int attention = 2131165184;
        public static final int cancel = 2131165187;
        public static final int close = 2131165191;
        public static final int del_pic = 2131165196;
        public static final int delete_all = 2131165185;
        public static final int hello = 2131165188;
        public static final int ok = 2131165186;
        public static final int please_login = 2131165193;
        public static final int send = 2131165190;
        public static final int send_failed = 2131165195;
        public static final int send_sucess = 2131165194;
        public static final int share_dialog_title = 2131165192;
    }
}
