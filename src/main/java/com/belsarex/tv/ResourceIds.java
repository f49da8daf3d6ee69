/*
 * Holds integer resource ids grouped by resource type (layout, mipmap, drawable, id, color, style,
 * string) as static fields of nested holder classes. Each value is set in a static initializer
 * when its holder class is first used, so the fields are plain non-final statics, not compile-time
 * constants. They cannot serve as switch case labels, and any code can overwrite them.
 * ActivityMainBinding reads layout.activity_main and the id values to inflate and bind the main
 * screen.
 */
package com.belsarex.tv;

public final class ResourceIds {

    /**
     * Private constructor: the outer class and each holder are used only as namespaces and are
     * never instantiated.
     */
    private ResourceIds() {
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main;

        static {
            // Assigned in the initializer rather than at the declaration. This runs on first
            // access to the holder, for example when ActivityMainBinding.inflate reads the value.
            activity_main = 2131558428;
        }
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher;
        public static int ic_launcher_foreground;

        static {
            ic_launcher = 2131623936;
            ic_launcher_foreground = 2131623937;
        }
    }

    public static final class drawable {
        private drawable() {
        }

        public static int banner;
        public static int bg_badge_rounded;
        public static int bg_breaking_banner;
        public static int bg_card_rounded;
        public static int bg_menu_dialog;
        public static int bg_qr_badge;

        static {
            banner = 2131230799;
            bg_badge_rounded = 2131230800;
            bg_breaking_banner = 2131230801;
            bg_card_rounded = 2131230802;
            bg_menu_dialog = 2131230803;
            bg_qr_badge = 2131230804;
        }
    }

    /**
     * Child view ids that ActivityMainBinding.bind looks up in the inflated layout. If one of them
     * is absent from the layout, bind throws.
     */
    public static final class id {
        private id() {
        }

        public static int imageView;
        public static int playerView;
        public static int rootContainer;
        public static int webView;

        static {
            imageView = 2131362017;
            playerView = 2131362065;
            rootContainer = 2131362079;
            webView = 2131362171;
        }
    }

    public static final class color {
        private color() {
        }

        public static int accent_dark_gold;
        public static int accent_gold;
        public static int bg_card;
        public static int bg_card_surface;
        public static int bg_dark;
        public static int border_line;
        public static int green_traffic;
        public static int ic_launcher_bg;
        public static int red_live;
        public static int text_muted;
        public static int text_soft;
        public static int text_white;

        static {
            accent_dark_gold = 2131099673;
            accent_gold = 2131099674;
            bg_card = 2131099683;
            bg_card_surface = 2131099684;
            bg_dark = 2131099685;
            border_line = 2131099686;
            green_traffic = 2131099716;
            ic_launcher_bg = 2131099719;
            red_live = 2131099743;
            text_muted = 2131099756;
            text_soft = 2131099757;
            text_white = 2131099758;
        }
    }

    /**
     * Theme id. Like every field here, it keeps its initializer value unless some code reassigns
     * it.
     */
    public static final class style {
        private style() {
        }

        public static int Theme_BelsaRex_Tv;

        static {
            Theme_BelsaRex_Tv = 2131820851;
        }
    }

    public static final class string {
        private string() {
        }

        public static int app_name;

        static {
            app_name = 2131755036;
        }
    }
}
