package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static final int coordinatorLayoutStyle = 2130968930;
        public static final int keylines = 2130969287;
        public static final int layout_anchor = 2130969304;
        public static final int layout_anchorGravity = 2130969305;
        public static final int layout_behavior = 2130969306;
        public static final int layout_dodgeInsetEdges = 2130969355;
        public static final int layout_insetEdge = 2130969365;
        public static final int layout_keyline = 2130969366;
        public static final int statusBarBackground = 2130969812;
    }

    public static final class id {

        private id() {
        }

        public static final int bottom = 2131296362;
        public static final int end = 2131296459;
        public static final int left = 2131296531;
        public static final int none = 2131296630;
        public static final int right = 2131296694;
        public static final int start = 2131296770;
        public static final int top = 2131296826;
    }

    public static final class style {

        private style() {
        }

        public static final int Widget_Support_CoordinatorLayout = 2131887249;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] CoordinatorLayout = {2130969287, 2130969812};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130969304, 2130969305, 2130969306, 2130969355, 2130969365, 2130969366};
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
    }
}
