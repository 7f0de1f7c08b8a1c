/**
 * Key codes for select and back, plus fixed soft-key side flags.
 */
final class HALKeypad
{
    static int KEY_SELECT = 22;
    static int KEY_BACK = 21;

    static final boolean SELECT_ON_LEFT = false;
    static final boolean BACK_ON_RIGHT = false;
}
