/**
 * Which name rules apply: kind 7 allows names of up to 20 characters, the others 12.
 */
final class NameProfile {

    /**
     * The only field, so its value alone picks the length limit.
     */
    int kind;
}
