package cn.fenririx.livingroom.android;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher = 2131165298;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131492892;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_LivingRoom = 2131558671;
    }
}
