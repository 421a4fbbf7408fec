/*
 * Holds the fixed string vocabulary for describing panel components and their events: action
 * names, event types, component types, attribute keys, the allowed values for many of those
 * attributes, and the keys and codes passed as extra parameters. Each group is a nested holder
 * class of public static String fields, so callers use a qualified name such as
 * Constants.Attributes.Font.NUM9. The two MapKey classes also return their key set as a read-only
 * list through values(), which is the only behaviour in the file. Every value is a plain string,
 * so matching uses String.equals and is case-sensitive.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each String field declared static final with a literal is a compile-time constant, so Java
 * copies its text into every class that uses it. After changing a value here, recompile those
 * classes or they keep the old text.
 */
public final class Constants {

    /**
     * The private constructor stops Constants from being instantiated. The nested holders repeat
     * this with their own private constructors, so values are reached only through static access.
     */
    private Constants() {
    }

    /**
     * Action names, all in lower case. Matching is exact, so "Click" does not equal CLICK. Calling
     * CLICK.equals(value) gives false for a null value instead of throwing.
     */
    public static final class Action {
        public static final String CLICK = "click";
        public static final String KEY_TYPED = "key_typed";
        public static final String KEY_PRESS = "key_press";
        public static final String KEY_RELEASE = "key_release";
        /**
         * The string differs from the field name: STRING_INPUT_RESULT is "soft_input_res". Code
         * that builds or parses this action must use the constant, not a spelled-out form of the
         * name.
         */
        public static final String STRING_INPUT_RESULT = "soft_input_res";

        private Action() {
        }
    }

    /**
     * Five lower-case event type names. None of them is the same string as an Action value, so a
     * value from one group never matches the other by accident.
     */
    public static final class EventType {
        public static final String CREATE = "create";
        public static final String REMOVE = "remove";
        public static final String CHANGE = "change";
        public static final String PAINT = "paint";
        public static final String RESEND = "resend";

        private EventType() {
        }
    }

    /**
     * Component type names in upper camel case, unlike the lower-case Action and EventType
     * strings. Because equals is case-sensitive, "window" does not match WINDOW.
     */
    public static final class ComponentType {
        public static final String WINDOW = "Window";
        public static final String BUTTON = "Button";
        public static final String LABEL = "Label";
        public static final String LABEL_AREA = "LabelArea";
        /**
         * This is the same string as Attributes.MapKey.PATTERN, so a bare "Pattern" can be a
         * component type or an attribute key. The two are told apart only by where the string is
         * read, not by its text.
         */
        public static final String PATTERN = "Pattern";
        public static final String DIALOG = "Dialog";
        public static final String SOFT_KEYBOARD = "SoftKeyboard";
        public static final String EXTRA_BUTTON = "ExtraButton";

        private ComponentType() {
        }
    }

    /**
     * Groups the attribute keys in MapKey with one value holder per keyed attribute. Every class
     * from AttributeType through Password is a member of Attributes, so they are written as
     * Constants.Attributes.Visible.TRUE and so on. The brace that closes Attributes comes right
     * after Password.
     */
    public static final class Attributes {

        private Attributes() {
        }

        /**
         * Attribute names used as map keys. Fifteen of them have a holder class of the same name
         * in Attributes that lists their allowed strings: AttributeType, Font, Visible, Enabled,
         * HorizontalAlignment, VerticalAlignment, Rotate, Shape, Pattern, BoxDecoration, Blink,
         * Language, Wink, Modal and Password. The others, such as the colours, positions, Width,
         * Height, the Cut values and Text, have no value set here.
         */
        public static final class MapKey {
            public static final String ATTRIBUTE_TYPE = "AttributeType";
            public static final String COLOR_FG = "ColorFG";
            public static final String COLOR_BG = "ColorBG";
            public static final String LOCATION_X = "LocationX";
            public static final String LOCATION_Y = "LocationY";
            public static final String WIDTH = "Width";
            public static final String HEIGHT = "Height";
            public static final String FONT = "Font";
            public static final String ENABLED = "Enabled";
            public static final String NAME = "Name";
            public static final String VISIBLE = "Visible";
            public static final String HORIZONTAL_ALIGNMENT = "HorizontalAlignment";
            public static final String TEXT = "Text";
            public static final String IMAGE_ICON_RESOURCE = "ImageIconResource";
            public static final String CUT_POS_X = "CutPosX";
            public static final String CUT_POS_Y = "CutPosY";
            public static final String CUT_WIDTH = "CutWidth";
            public static final String CUT_HEIGHT = "CutHeight";
            public static final String ROTATE = "Rotate";
            public static final String SCALE = "Scale";
            public static final String VERTICAL_ALIGNMENT = "VerticalAlignment";
            public static final String SHAPE = "Shape";
            public static final String WINK = "Wink";
            public static final String MODAL = "Modal";
            public static final String TEXT_LIST = "TextList";
            public static final String BLINK = "Blink";
            public static final String BOX_DECORATION = "BoxDecoration";
            public static final String DISPLAY_LINES = "DisplayLines";
            public static final String PATTERN = "Pattern";
            public static final String TITLE = "Title";
            public static final String ECHO = "Echo";
            public static final String MAX_LENGTH = "MaxLength";
            public static final String LANGUAGE = "Language";
            public static final String PASSWORD = "Password";

            /**
             * Lists the same 34 names as the fields above, but as literals rather than field
             * references. A change to one field's string must be made here too, or values() will
             * no longer match that field. The list follows this array's order, not the field
             * order; for example, Enabled comes before Font here. The comma after "Password" is
             * legal Java and adds no element.
             */
            private static final String[] VALUES = {
                    "AttributeType",
                    "ColorFG",
                    "ColorBG",
                    "LocationX",
                    "LocationY",
                    "Width",
                    "Height",
                    "Enabled",
                    "Font",
                    "Name",
                    "Visible",
                    "HorizontalAlignment",
                    "Text",
                    "ImageIconResource",
                    "CutPosX",
                    "CutPosY",
                    "CutWidth",
                    "CutHeight",
                    "Rotate",
                    "Scale",
                    "VerticalAlignment",
                    "Shape",
                    "Wink",
                    "Modal",
                    "TextList",
                    "Blink",
                    "BoxDecoration",
                    "DisplayLines",
                    "Pattern",
                    "Title",
                    "Echo",
                    "MaxLength",
                    "Language",
                    "Password",
            };

            /**
             * Returns the attribute key names in VALUES order. Arrays.asList wraps the array
             * without copying it, and unmodifiableList blocks writes, so add, remove or set on the
             * result throws UnsupportedOperationException and the private array stays unchanged.
             * Each call builds a new wrapper around the same array, and contains on it is a linear
             * scan over 34 entries.
             */
            public static List<String> values() {
                return Collections.unmodifiableList(Arrays.asList(VALUES));
            }

            private MapKey() {
            }
        }

        /**
         * Values for the AttributeType key. NONE is the same string as Shape.NONE and
         * BoxDecoration.NONE, so the text alone cannot show which attribute a "NONE" belongs to.
         */
        public static final class AttributeType {
            public static final String NONE = "NONE";
            public static final String GRAY = "GRAY";
            public static final String INV_GRAY = "INV_GRAY";
            public static final String INVERSE = "INVERSE";
            public static final String EXTEND1 = "EXTEND1";
            public static final String EXTEND2 = "EXTEND2";
            public static final String EXTEND3 = "EXTEND3";

            private AttributeType() {
            }

        }

        /**
         * Values for the Font key, 22 in all. Each field name equals its string, so F16 is "F16".
         * Nothing here turns the digits into numbers; they are part of the name and must match
         * exactly.
         */
        public static final class Font {
            public static final String NUM9 = "NUM9";
    public static final String ALNUM12 = "ALNUM12";
    public static final String ALNUM16 = "ALNUM16";
    public static final String NUM20 = "NUM20";
    public static final String ALNUM24 = "ALNUM24";
    public static final String GAINUM12 = "GAINUM12";
    public static final String GAINUM16 = "GAINUM16";
    public static final String GAINUM24 = "GAINUM24";
    public static final String F12 = "F12";
    public static final String F16 = "F16";
    public static final String F24 = "F24";
    public static final String HC12 = "HC12";
    public static final String HCL12 = "HCL12";
    public static final String HCSL12 = "HCSL12";
    public static final String HB18 = "HB18";
    public static final String HGAINUM12 = "HGAINUM12";
    public static final String HGAINUM16 = "HGAINUM16";
    public static final String HGAINUM24 = "HGAINUM24";
    public static final String RMF13 = "RMF13";
    public static final String RMF17W = "RMF17W";
    public static final String RMF17S = "RMF17S";
    public static final String RMF26 = "RMF26";

    private Font() {
        }
    }

    /**
     * Values for the Visible key. Like Enabled, Wink, Modal and Password, these are the lower-case
     * strings that Boolean.toString produces. So Boolean.parseBoolean(TRUE) is true and
     * Boolean.parseBoolean(FALSE) is false. parseBoolean also accepts "TRUE", which equals does
     * not.
     */
    public static final class Visible {
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    private Visible() {
        }
    }

    /**
     * Values for the Enabled key. These are the same "true" and "false" strings as Visible, so a
     * value read from a map can be tested against either class's constants with the same result.
     */
    public static final class Enabled {
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    private Enabled() {
        }
    }

    /**
     * Values for the HorizontalAlignment key: LEFT and CENTER, in upper case, so "left" does not
     * match under equals.
     */
    public static final class HorizontalAlignment {
    public static final String LEFT = "LEFT";
    public static final String CENTER = "CENTER";

    private HorizontalAlignment() {
        }
    }

    /**
     * Values for the VerticalAlignment key: TOP and MIDDLE. These are separate from the horizontal
     * set, so CENTER does not equal MIDDLE, and a value from one set never matches a constant from
     * the other.
     */
    public static final class VerticalAlignment {
    public static final String TOP = "TOP";
    public static final String MIDDLE = "MIDDLE";

    private VerticalAlignment() {
        }
    }

    /**
     * Values for the Rotate key: four whole tokens, each equal to its field name. Nothing here
     * maps them to numbers, so a switch over them has to spell out each case.
     */
    public static final class Rotate {
        public static final String ROTATE_0 = "ROTATE_0";
        public static final String ROTATE_90 = "ROTATE_90";
        public static final String ROTATE_180 = "ROTATE_180";
        public static final String ROTATE_270 = "ROTATE_270";

        private Rotate() {
        }

    }

    /**
     * Values for the Shape key. Each field's string equals its name. Names that differ only by a
     * prefix or a suffix are separate values: LIST_SKG, LIST_SKG2 and COL_LIST_SKG are three
     * distinct strings. NONE equals AttributeType.NONE and BoxDecoration.NONE.
     */
    public static final class Shape {
     public static final String NONE = "NONE";
    public static final String BGB = "BGB";
    public static final String BGB_INV = "BGB_INV";
    public static final String BGW = "BGW";
    public static final String BGW_INV = "BGW_INV";
    public static final String ENTER = "ENTER";

    public static final String COL_TAB_NML = "COL_TAB_NML";
    public static final String COL_TAB_SLT = "COL_TAB_SLT";
    public static final String LIST_BTP = "LIST_BTP";
    public static final String LIST_PGF = "LIST_PGF";
    /** 枠です。 */
    public static final String NML_FRAME = "NML_FRAME";

    /**
     * The long declarations are split over two lines only for layout. Each constant is still a
     * single literal; for example, COL_TAB_DJT_NML is exactly "COL_TAB_DJT_NML".
     */
    public static final String COL_TAB_DJT_NML =
            "COL_TAB_DJT_NML";
    public static final String COL_TAB_DJT_SLT =
            "COL_TAB_DJT_SLT";
    public static final String COL_TAB_SST_NML =
            "COL_TAB_SST_NML";
    public static final String COL_TAB_SST_SLT =
            "COL_TAB_SST_SLT";
    public static final String COL_TAB_AJT_NML =
            "COL_TAB_AJT_NML";
    public static final String COL_TAB_CJT_NML =
            "COL_TAB_CJT_NML";
    public static final String COL_TAB_CJT_SLT =
            "COL_TAB_CJT_SLT";
    public static final String COL_TAB_CIJ_NML =
            "COL_TAB_CIJ_NML";
    public static final String COL_TAB_CIJ_SLT =
            "COL_TAB_CIJ_SLT";
    public static final String COL_TAB_DIJ_NML =
            "COL_TAB_DIJ_NML";
    public static final String COL_TAB_DIJ_SLT =
            "COL_TAB_DIJ_SLT";

    public static final String COL_NML_SPS = "COL_NML_SPS";
    public static final String NML_RC = "NML_RC";
    public static final String COL_NML_SKB = "COL_NML_SKB";
    /**
     * The plain and numbered forms are separate values: NMLB, NMLB2, NMLB3 and NMLB4 are four
     * strings, and equals never treats one as another. The same applies to NOCNR and NOCNR2.
     */
    public static final String NMLB = "NMLB";
    public static final String COL_NML_WSK = "COL_NML_WSK";
    public static final String NMLB2 = "NMLB2";
    public static final String NMLB3 = "NMLB3";
    public static final String COL_NML_SYK = "COL_NML_SYK";
    public static final String NMLB4 = "NMLB4";
    public static final String COL_NML_CCK = "COL_NML_CCK";
    public static final String COL_NML_DCK = "COL_NML_DCK";
    public static final String NOCNR = "NOCNR";
    public static final String COL_NML_SAF = "COL_NML_SAF";
    public static final String NOCNR2 = "NOCNR2";
    public static final String COL_NML_MSA = "COL_NML_MSA";
    public static final String COL_NML_MAD = "COL_NML_MAD";
    public static final String COL_NML_FBA = "COL_NML_FBA";
    public static final String COL_NML_HBR = "COL_NML_HBR";
    public static final String COL_NML_BK1 = "COL_NML_BK1";

    public static final String COL_LIST_MSV = "COL_LIST_MSV";
    public static final String COL_LIST_MSX = "COL_LIST_MSX";
    public static final String COL_LIST_PRP = "COL_LIST_PRP";
    public static final String COL_LIST_ATS = "COL_LIST_ATS";
    public static final String COL_LIST_USM = "COL_LIST_USM";
    /**
     * COL_LIST_PSS here and LIST_PSS further down share a suffix but are different strings, so a
     * lookup must use the full name.
     */
    public static final String COL_LIST_PSS = "COL_LIST_PSS";
    public static final String LIST_SKG = "LIST_SKG";
    public static final String LIST_SKG2 = "LIST_SKG2";

    public static final String LIST_SWS = "LIST_SWS";
    public static final String LIST_SDK = "LIST_SDK";
    public static final String LIST_USI = "LIST_USI";
    public static final String COL_LIST_DBD = "COL_LIST_DBD";
    public static final String COL_LIST_PGM = "COL_LIST_PGM";
    public static final String COL_LIST_JSI = "COL_LIST_JSI";
    public static final String COL_LIST_PPGM = "COL_LIST_PPGM";
    public static final String COL_LIST_SKH = "COL_LIST_SKH";
    public static final String LIST_SKT = "LIST_SKT";
    public static final String COL_LIST_SKH_FIX = "COL_LIST_SKH_FIX";
    public static final String COL_LIST_KNM = "COL_LIST_KNM";
    public static final String COL_LIST_KRK = "COL_LIST_KRK";
    public static final String COL_LIST_PERH = "COL_LIST_PERH";
    public static final String COL_LIST_KKH = "COL_LIST_KKH";
    public static final String COL_LIST_ERH = "COL_LIST_ERH";
    public static final String COL_LIST_SKG = "COL_LIST_SKG";
    public static final String COL_LIST_SSF = "COL_LIST_SSF";
    public static final String COL_LIST_SSS = "COL_LIST_SSS";
    public static final String COL_LIST_YSF = "COL_LIST_YSF";
    public static final String COL_LIST_DBL = "COL_LIST_DBL";
    public static final String COL_LIST_BIT = "COL_LIST_BIT";
    public static final String COL_LIST_SJK = "COL_LIST_SJK";
    public static final String COL_LIST_FTK = "COL_LIST_FTK";
    public static final String COL_LIST_PPRP = "COL_LIST_PPRP";
    public static final String LIST_SPR = "LIST_SPR";

    /** F状態タブです。 */
    public static final String TAB_F_NORMAL = "TAB_F_NORMAL";
    /** F状態選択タブです。 */
    public static final String TAB_F_SELECT = "TAB_F_SELECT";
    /** C状態タブです。 */
    public static final String TAB_C_NORMAL = "TAB_C_NORMAL";
    /** C状態選択タブです。 */
    public static final String TAB_C_SELECT = "TAB_C_SELECT";
    /** U状態タブです。 */
    public static final String TAB_U_NORMAL = "TAB_U_NORMAL";
    /** U状態選択タブです。 */
    public static final String TAB_U_SELECT = "TAB_U_SELECT";

    public static final String ZAB = "ZAB";

    public static final String LIST_SLT = "LIST_SLT";
    public static final String LIST_STB = "LIST_STB";
    public static final String LIST_ERR = "LIST_ERR";

    public static final String LIST_JBI = "LIST_JBI";

    public static final String LIST_JOB = "LIST_JOB";

    public static final String LIST_CLJ = "LIST_CLJ";

    public static final String COL_XXAX_01B = "COL_XXAX_01B";

    public static final String COL_XBAT_01B = "COL_XBAT_01B";
    /**
     * The suffixes in this series are part of each string and are not interpreted anywhere in this
     * code. COL_XB_T_0AB is simply the literal "COL_XB_T_0AB".
     */
    public static final String COL_XB_T_01B = "COL_XB_T_01B";
    public static final String COL_XB_T_02B = "COL_XB_T_02B";
    public static final String COL_XB_T_03B = "COL_XB_T_03B";
    public static final String COL_XB_T_04B = "COL_XB_T_04B";
    public static final String COL_XB_T_05B = "COL_XB_T_05B";
    public static final String COL_XB_T_06B = "COL_XB_T_06B";
    public static final String COL_XB_T_07B = "COL_XB_T_07B";
    public static final String COL_XB_T_08B = "COL_XB_T_08B";
    public static final String COL_XB_T_09B = "COL_XB_T_09B";
    public static final String COL_XB_T_0AB = "COL_XB_T_0AB";
    public static final String COL_XB_T_0BB = "COL_XB_T_0BB";
    public static final String COL_XB_T_0CB = "COL_XB_T_0CB";
    public static final String COL_XB_T_0DB = "COL_XB_T_0DB";
    public static final String COL_XB_T_0EB = "COL_XB_T_0EB";
    public static final String COL_XB_T_0FB = "COL_XB_T_0FB";
    public static final String COL_XB_F_01B = "COL_XB_F_01B";
    public static final String COL_XB_C_01B = "COL_XB_C_01B";
    public static final String COL_XB_C_02B = "COL_XB_C_02B";
    public static final String COL_XB_C_03B = "COL_XB_C_03B";
    public static final String COL_XB_R_01B = "COL_XB_R_01B";
    public static final String COL_XBAB_01B = "COL_XBAB_01B";
    public static final String COL_XBAC_01B = "COL_XBAC_01B";
    public static final String COL_XBAC_02B = "COL_XBAC_02B";
    public static final String COL_XBAC_03B = "COL_XBAC_03B";
    public static final String COL_XBAK_01B = "COL_XBAK_01B";
    public static final String COL_XBAE_01B = "COL_XBAE_01B";
    public static final String COL_XB_K_01B = "COL_XB_K_01B";
    public static final String COL_XB_Z_01B = "COL_XB_Z_01B";

    public static final String COL_XB_E_01B = "COL_XB_E_01B";
    public static final String COL_XBAT_02B = "COL_XBAT_02B";
    /**
     * The declaration order here is not sorted: COL_XB_D_02B comes before COL_XB_D_01B, and
     * COL_XFAN_04B comes before COL_XFAN_03B. This code builds no list or index from these fields,
     * so a value is found by its name, not its position.
     */
    public static final String COL_XB_D_02B = "COL_XB_D_02B";
    public static final String COL_XB_D_01B = "COL_XB_D_01B";
    public static final String COL_XF_X_02B = "COL_XF_X_02B";
    public static final String COL_XF_X_01B = "COL_XF_X_01B";
    public static final String COL_XS_N_03B = "COL_XS_N_03B";
    public static final String COL_XF_S_01B = "COL_XF_S_01B";
    public static final String COL_XX_X_02B = "COL_XX_X_02B";
    public static final String COL_XK_N_01B = "COL_XK_N_01B";
    public static final String COL_XS_N_02B = "COL_XS_N_02B";
    public static final String COL_XFAN_01B = "COL_XFAN_01B";
    public static final String COL_XFAN_02B = "COL_XFAN_02B";
    public static final String COL_XFAN_04B = "COL_XFAN_04B";
    public static final String COL_XFAN_03B = "COL_XFAN_03B";
    public static final String COL_XFAX_01B = "COL_XFAX_01B";
    public static final String COL_XX_T_01B = "COL_XX_T_01B";
    public static final String COL_XS_N_01B = "COL_XS_N_01B";
    public static final String COL_XF_N_01B = "COL_XF_N_01B";
    public static final String COL_XF_N_02B = "COL_XF_N_02B";
    public static final String COL_XF_N_03B = "COL_XF_N_03B";
    public static final String COL_XF_N_04B = "COL_XF_N_04B";
    public static final String COL_XF_N_05B = "COL_XF_N_05B";
    public static final String COL_XF_N_06B = "COL_XF_N_06B";
    public static final String COL_XX_X_01B = "COL_XX_X_01B";
    public static final String COL_XB_L_01B = "COL_XB_L_01B";
    public static final String COL_XB_S_01B = "COL_XB_S_01B";
    public static final String COL_XB_L_02B = "COL_XB_L_02B";
    public static final String COL_XB_L_03B = "COL_XB_L_03B";
    public static final String COL_XB_L_04B = "COL_XB_L_04B";
    public static final String COL_XB_L_05B = "COL_XB_L_05B";
    public static final String COL_XB_L_06B = "COL_XB_L_06B";
    public static final String COL_XB_B_01B = "COL_XB_B_01B";
    public static final String COL_XB_B_02B = "COL_XB_B_02B";
    public static final String COL_XB_L_08B = "COL_XB_L_08B";
    public static final String COL_XB_L_09B = "COL_XB_L_09B";
    public static final String COL_XB_L_0AB = "COL_XB_L_0AB";
    public static final String COL_XB_L_0BB = "COL_XB_L_0BB";
    public static final String COL_XB_L_0CB = "COL_XB_L_0CB";
    public static final String COL_XB_L_0DB = "COL_XB_L_0DB";
    public static final String COL_XB_L_0EB = "COL_XB_L_0EB";
    public static final String COL_XBAL_01B = "COL_XBAL_01B";
    public static final String COL_XB_P_01B = "COL_XB_P_01B";
    public static final String COL_XB_L_10B = "COL_XB_L_10B";
    public static final String COL_XB_L_11B = "COL_XB_L_11B";
    public static final String COL_XB_L_12B = "COL_XB_L_12B";
    public static final String COL_XB_L_13B = "COL_XB_L_13B";
    public static final String COL_XB_L_14B = "COL_XB_L_14B";
    public static final String COL_XB_L_15B = "COL_XB_L_15B";
    public static final String COL_XB_L_16B = "COL_XB_L_16B";
    public static final String COL_XB_L_17B = "COL_XB_L_17B";
    public static final String COL_XB_L_18B = "COL_XB_L_18B";
    public static final String COL_XB_L_19B = "COL_XB_L_19B";
    public static final String COL_XB_L_1AB = "COL_XB_L_1AB";
    public static final String COL_XB_L_1BB = "COL_XB_L_1BB";
    public static final String COL_XB_L_1DB = "COL_XB_L_1DB";
    public static final String COL_XB_L_1EB = "COL_XB_L_1EB";
    public static final String COL_XB_L_1FB = "COL_XB_L_1FB";
    public static final String COL_XB_L_26B = "COL_XB_L_26B";
    public static final String COL_XB_L_27B = "COL_XB_L_27B";
    public static final String COL_XB_L_28B = "COL_XB_L_28B";
    public static final String COL_XB_L_2AB = "COL_XB_L_2AB";
    public static final String COL_XB_L_2BB = "COL_XB_L_2BB";
    public static final String COL_XB_C_04B = "COL_XB_C_04B";
    public static final String NML_UDRLN = "NML_UDRLN";// 値の下に下線コンポーネント
    public static final String LIST_HLK = "LIST_HLK";
    public static final String LIST_KLK = "LIST_KLK";
    public static final String LIST_LDP = "LIST_LDP";
    public static final String LIST_UCC = "LIST_UCC";
    public static final String LIST_PRG = "LIST_PRG";
    public static final String LIST_DBK = "LIST_DBK";
    public static final String LIST_FBX = "LIST_FBX";
    public static final String LIST_LDS = "LIST_LDS";
    public static final String LIST_TIJ = "LIST_TIJ";
    public static final String LIST_FJH = "LIST_FJH";
    public static final String LIST_GWK = "LIST_GWK";
    public static final String LIST_USS = "LIST_USS";
    public static final String LIST_KIB = "LIST_KIB";
    public static final String LIST_PJL = "LIST_PJL";
    public static final String LIST_PTS = "LIST_PTS";
    public static final String LIST_ATE = "LIST_ATE";
    public static final String LIST_PPC = "LIST_PPC";
    public static final String LIST_MDB = "LIST_MDB";
    public static final String LIST_UST = "LIST_UST";
    public static final String LIST_PRT = "LIST_PRT";
    public static final String LIST_SZE = "LIST_SZE";
    public static final String LIST_YSY = "LIST_YSY";
    public static final String LIST_YIY = "LIST_YIY";
    public static final String LIST_YTK = "LIST_YTK";
    public static final String LIST_KKS = "LIST_KKS";
    public static final String LIST_DOC = "LIST_DOC";
    public static final String LIST_MDA = "LIST_MDA";
    public static final String LIST_DLK = "LIST_DLK";
    public static final String LIST_WKS = "LIST_WKS";
    public static final String LIST_PSS = "LIST_PSS";
    public static final String LIST_YLG = "LIST_YLG";
    public static final String LIST_PEP = "LIST_PEP";
    public static final String LIST_YLT = "LIST_YLT";
    public static final String NML_YNH = "NML_YNH";
    public static final String NML_YGK = "NML_YGK";
    public static final String NML_NYK = "NML_NYK";

    /**
     * COL_LIST_YLT is a different string from LIST_YLT above; the two are separate Shape values.
     */
    public static final String COL_LIST_YLT = "COL_LIST_YLT";

    private Shape() {
        }
    }

    /**
     * Values for the Pattern key, 16 strings. The EVEN and ODD variants are separate from each
     * other and from the plain P0_1 and P1_0, so "P0_1" does not equal P0_1_EVEN.
     */
    public static final class Pattern {
    public static final String P0_1 = "P0_1";
    public static final String P0_1_EVEN = "P0_1_EVEN";
    public static final String P0_1_ODD = "P0_1_ODD";
    public static final String P1_0 = "P1_0";
    public static final String P1_0_EVEN = "P1_0_EVEN";
    public static final String P1_0_ODD = "P1_0_ODD";
    public static final String QTR_0_EVEN = "QTR_0_EVEN";
    public static final String QTR_0_ODD = "QTR_0_ODD";
    public static final String QTR_1_EVEN = "QTR_1_EVEN";
    public static final String QTR_1_ODD = "QTR_1_ODD";
    public static final String QTR_2_EVEN = "QTR_2_EVEN";
    public static final String QTR_2_ODD = "QTR_2_ODD";
    public static final String QTR_3_EVEN = "QTR_3_EVEN";
    public static final String QTR_3_ODD = "QTR_3_ODD";
    public static final String ALL0 = "ALL0";
    public static final String ALL1 = "ALL1";

    private Pattern() {
        }
    }

    /**
     * Values for the BoxDecoration key: three strings. NONE has the same text as
     * AttributeType.NONE and Shape.NONE.
     */
    public static final class BoxDecoration {
    public static final String NONE = "NONE";
    public static final String UNDERLINED = "UNDERLINED";
    public static final String SQUARE = "SQUARE";
    private BoxDecoration() {
        }
    }

    /**
     * Values for the Blink key. SCROLL_FLASH is a value of its own, not SCROLL and FLASH combined,
     * so code must test for it with equals rather than by splitting on the underscore.
     */
    public static final class Blink {
    public static final String STEADY = "STEADY";
    public static final String FLASH = "FLASH";
    public static final String SCROLL = "SCROLL";
    public static final String SCROLL_FLASH = "SCROLL_FLASH";

    private Blink() {
        }
    }

    /**
     * Values for the Language key, 29 strings. Unlike the other holders, these fields are static
     * but not final and use lower-case names. They are therefore not compile-time constants: they
     * cannot be used as switch case labels, and their values are read at run time rather than
     * copied into callers.
     */
    public static final class Language {
    public static String auto = "auto";
    public static String ja = "ja";
    public static String eu = "eu";
    public static String en = "en";
    public static String fr = "fr";
    public static String de = "de";
    public static String it = "it";
    public static String es = "es";
    public static String nl = "nl";
    public static String no = "no";
    public static String da = "da";
    public static String sv = "sv";
    public static String pl = "pl";
    public static String pt = "pt";
    public static String hu = "hu";
    public static String cs = "cs";
    public static String fi = "fi";
    /**
     * zhCN, zhTW and ptBR join the region to the language with no separator, and auto and other
     * are not language codes. These strings are not in the hyphenated language-region form, so
     * they are compared as stored text.
     */
    public static String zhCN = "zhCN";
    public static String zhTW = "zhTW";
    public static String th = "th";
    public static String ru = "ru";
    public static String iw = "iw";
    public static String ar = "ar";
    public static String el = "el";
    public static String ko = "ko";
    public static String ca = "ca";
    public static String tr = "tr";
    public static String ptBR = "ptBR";
    public static String other = "other";
    private Language() {
        }
    }

    /**
     * Values for the Wink key: the same "true" and "false" strings as Visible.
     */
    public static final class Wink {
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    private Wink() {
        }
    }

    /**
     * Values for the Modal key: the same two strings as Visible, so Boolean.parseBoolean reads
     * them directly.
     */
    public static final class Modal {
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    private Modal() {
        }
    }

    private static final class Commons {
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    }

    /**
     * Values for the Password key, again "true" and "false". As with the other true/false holders,
     * any other string, including null, makes Boolean.parseBoolean return false.
     */
    public static final class Password {
        public static final String TRUE = "true";
        public static final String FALSE = "false";

        private Password() {
        }
    }

    }

    /**
     * Holds names and values for parameters passed alongside an action: key codes, soft input
     * result codes and three map keys. Its MapKey is a different class from Attributes.MapKey, so
     * code that uses both must qualify at least one of them. Nothing here links KeyCode to
     * MapKey.KEY_CODE or SoftInputResultCode to MapKey.INPUT_RESULT_CODE; the link exists only in
     * the names.
     */
    public static final class AdditionalParams {

        private AdditionalParams() {
        }

        /**
         * Key code names, 104 strings, each equal to its field name and starting with KEY_. No
         * number is attached to any of them, so a key is identified only by its string.
         */
        public static final class KeyCode {
    public static final String KEY_0 = "KEY_0";
    public static final String KEY_1 = "KEY_1";
    public static final String KEY_2 = "KEY_2";
    public static final String KEY_3 = "KEY_3";
    public static final String KEY_4 = "KEY_4";
    public static final String KEY_5 = "KEY_5";
    public static final String KEY_6 = "KEY_6";
    public static final String KEY_7 = "KEY_7";
    public static final String KEY_8 = "KEY_8";
    public static final String KEY_9 = "KEY_9";
    public static final String KEY_UP = "KEY_UP";
    public static final String KEY_DOWN = "KEY_DOWN";
    public static final String KEY_CLEAR = "KEY_CLEAR";
    public static final String KEY_POWER = "KEY_POWER";
    public static final String KEY_START = "KEY_START";
    public static final String KEY_STOP = "KEY_STOP";
    public static final String KEY_CLR_STOP = "KEY_CLR_STOP";
    public static final String KEY_LEFT = "KEY_LEFT";
    public static final String KEY_RIGHT = "KEY_RIGHT";
    public static final String KEY_SCANNER = "KEY_SCANNER";
    public static final String KEY_SERVER = "KEY_SERVER";
    public static final String KEY_FAX = "KEY_FAX";
    public static final String KEY_FUNC_TBL = "KEY_FUNC_TBL";
    public static final String KEY_PRINTER = "KEY_PRINTER";
    public static final String KEY_REDUCE_ENLARGE = "KEY_REDUCE_ENLARGE";
    public static final String KEY_MAG = "KEY_MAG";
    public static final String KEY_COL_SINGLE = "KEY_COL_SINGLE";
    public static final String KEY_COL_DOUBLE = "KEY_COL_DOUBLE";
    public static final String KEY_COL_FULL = "KEY_COL_FULL";
    public static final String KEY_COL_BW = "KEY_COL_BW";
    public static final String KEY_COL_AUTO = "KEY_COL_AUTO";
    public static final String KEY_RESET = "KEY_RESET";
    public static final String KEY_COPY = "KEY_COPY";
    public static final String KEY_INTERRUPT = "KEY_INTERRUPT";
    public static final String KEY_RESERVE = "KEY_RESERVE";
    public static final String KEY_CANCEL = "KEY_CANCEL";
    public static final String KEY_ONLINE = "KEY_ONLINE";
    public static final String KEY_PM_CLR = "KEY_PM_CLR";
    public static final String KEY_P_UP = "KEY_P_UP";
    public static final String KEY_P_DOWN = "KEY_P_DOWN";
    public static final String KEY_P_MENU = "KEY_P_MENU";
    public static final String KEY_P_EXEC = "KEY_P_EXEC";
    public static final String KEY_P_ESC = "KEY_P_ESC";
    public static final String KEY_P_ONLINE = "KEY_P_ONLINE";
    public static final String KEY_P_RESET = "KEY_P_RESET";
    public static final String KEY_P_EXIT_PAPER = "KEY_P_EXIT_PAPER";
    public static final String KEY_DUPLEX = "KEY_DUPLEX";
    public static final String KEY_COMBINE_SERIES = "KEY_COMBINE_SERIES";
    public static final String KEY_SORT = "KEY_SORT";
    public static final String KEY_CHECK = "KEY_CHECK";
    public static final String KEY_OK = "KEY_OK";
    public static final String KEY_FULLSIZE = "KEY_FULLSIZE";
    public static final String KEY_REGIST_FUNC = "KEY_REGIST_FUNC";
    public static final String KEY_DEST_CONFIRM = "KEY_DEST_CONFIRM";
    public static final String KEY_JOB_INFO = "KEY_JOB_INFO";
    public static final String KEY_JOBLIST = "KEY_JOBLIST";
    public static final String KEY_PROGRAM = "KEY_PROGRAM";
    public static final String KEY_QUICK_PMODE = "KEY_QUICK_PMODE";
    public static final String KEY_COUNTER = "KEY_COUNTER";
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    public static final String KEY_SIMPLE_WIN = "KEY_SIMPLE_WIN";
    public static final String KEY_PERIOD = "KEY_PERIOD";
    public static final String KEY_RESOLUTION = "KEY_RESOLUTION";
    public static final String KEY_LIGHTER = "KEY_LIGHTER";
    public static final String KEY_DARKER = "KEY_DARKER";
    public static final String KEY_DUMMY = "KEY_DUMMY";
    public static final String KEY_PAUSE_REDIAL = "KEY_PAUSE_REDIAL";
    public static final String KEY_SELF_CHECK = "KEY_SELF_CHECK";
    public static final String KEY_TONE = "KEY_TONE";
    public static final String KEY_ORG_TYPE = "KEY_ORG_TYPE";
    public static final String KEY_MENU1 = "KEY_MENU1";
    public static final String KEY_MENU2 = "KEY_MENU2";
    public static final String KEY_MENU3 = "KEY_MENU3";
    public static final String KEY_FACTORY = "KEY_FACTORY";
    public static final String KEY_WARMUP = "KEY_WARMUP";
    public static final String KEY_WARMUP_DUMMY = "KEY_WARMUP_DUMMY";
    public static final String KEY_SP_SERVICE = "KEY_SP_SERVICE";
    public static final String KEY_SP_SALES = "KEY_SP_SALES";
    public static final String KEY_SP_FACTORY = "KEY_SP_FACTORY";
    public static final String KEY_ONHOOK = "KEY_ONHOOK";
    public static final String KEY_MANRCV = "KEY_MANRCV";
    public static final String KEY_PAUSE = "KEY_PAUSE";
    public static final String KEY_PAPER_SET = "KEY_PAPER_SET";
    public static final String KEY_SPEED = "KEY_SPEED";
    public static final String KEY_COL_ADJUST = "KEY_COL_ADJUST";
    public static final String KEY_DEST_SEARCH = "KEY_DEST_SEARCH";
    public static final String KEY_LOGIN_OUT = "KEY_LOGIN_OUT";
    public static final String KEY_USERTOOL = "KEY_USERTOOL";
    /**
     * KEY_SOFT_OK and KEY_SOFT_CANCEL are key codes. They are separate from
     * SoftInputResultCode.APPLY and CANCEL, which are lower-case result strings.
     */
    public static final String KEY_SOFT_OK = "KEY_SOFT_OK";
    public static final String KEY_SOFT_CANCEL = "KEY_SOFT_CANCEL";
    public static final String KEY_USER_ACT = "KEY_USER_ACT";
    public static final String KEY_DBLOG = "KEY_DBLOG";
    public static final String KEY_ACOUNT_CLR = "KEY_ACOUNT_CLR";
    public static final String KEY_CHKMODE = "KEY_CHKMODE";
    public static final String KEY_REBOOT = "KEY_REBOOT";
    public static final String KEY_RTC_ACT = "KEY_RTC_ACT";
    public static final String KEY_SYS_RESET = "KEY_SYS_RESET";
    public static final String KEY_CSS_MANUAL = "KEY_CSS_MANUAL";
    public static final String KEY_USER_FUNC1 = "KEY_USER_FUNC1";
    public static final String KEY_USER_FUNC2 = "KEY_USER_FUNC2";
    public static final String KEY_USER_FUNC3 = "KEY_USER_FUNC3";
    public static final String KEY_TX_MODE = "KEY_TX_MODE";
    public static final String KEY_SHARP = "KEY_SHARP";
    public static final String KEY_FU = "KEY_FU";

    private KeyCode() {
            }
        }

        /**
         * The result codes "apply" and "cancel", in lower case. CANCEL here is a different string
         * from KeyCode.KEY_CANCEL, so the two cannot be used in place of each other.
         */
        public static final class SoftInputResultCode {
    public static final String APPLY = "apply";
    public static final String CANCEL = "cancel";
    private SoftInputResultCode() {}
}

        /**
         * Map key names: "keyCode" is mixed case and the other two are lower case. Their text
         * differs from the field names; for example, INPUT_RESULT_CODE is "result". So code should
         * always use the constants.
         */
        public static final class MapKey {
    public static final String KEY_CODE = "keyCode";
    public static final String INPUT_RESULT_CODE = "result";
    public static final String INPUT_RESULT_RESPONSE = "response";
    /**
     * Unlike Attributes.MapKey.VALUES, this array is built from the fields themselves, so changing
     * a constant's text also changes values(). The order is KEY_CODE, INPUT_RESULT_CODE,
     * INPUT_RESULT_RESPONSE.
     */
    private static final String[] VALUES = {KEY_CODE,
            INPUT_RESULT_CODE,
            INPUT_RESULT_RESPONSE};
    /**
     * Returns the three keys in that order as a read-only view over VALUES. Writes through the
     * view throw UnsupportedOperationException, and each call wraps the same array again.
     */
    public static List<String> values() {
        return Collections.unmodifiableList(Arrays.asList(VALUES));
    }
    private MapKey() {}
}
    }

}
