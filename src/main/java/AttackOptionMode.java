/**
 * How the Attack option on other players is placed in the menu: hidden, always below the other
 * options, or below them only when the target has the higher combat level.
 */
public enum AttackOptionMode {
    /**
     * The order of declaration sets each constant's ordinal() value.
     */
    hidden, alwaysLower, lowerIfHigherLevel
}
