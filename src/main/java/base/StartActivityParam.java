package base;

/**
 * Values a screen passes to the next one it starts. The animation type travels as the
 * "START_ACTIVITY_ANIMATION" extra and is read by BaseActivity into its transitionType.
 */
public class StartActivityParam {

    /**
     * Screen transition chosen for the started screen. ANIMATION_FADE fades it in and out.
     */
    public enum AnimationType {
        /**
         * Enums are Serializable, so the constant itself can travel as the intent extra.
         */
        ANIMATION_FADE
    }
}
