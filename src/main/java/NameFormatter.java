/**
 * Turns raw text into display forms. sanitizeName trims padding, enforces a length limit and keeps
 * only permitted characters, each normalised through CharMapper, and returns null when nothing
 * usable remains. capitalizeWords rewrites letter case so that sentences and words start with a
 * title-case letter. Both methods are static and use none of the instance fields.
 */
public final class NameFormatter {
    static ObjectDefinition[] widgets;
    int originX;
    int originY;
    int lineHeight;
    public int spacing;
    public Renderable font;
    int colorIndex;
    static IndexedSprite[] fontCache;

    public static String sanitizeName(CharSequence name, NameProfile profile) {
        if (name == null) {
            return null;
        } else {
            int start = 0;

            int end;
            char current;
            boolean padding;
            // Skips leading and trailing spaces, non-breaking spaces, underscores and hyphens.
            for (end = name.length(); start < end; ++start) {
                current = name.charAt(start);
                padding = current == 160 || current == 32 || current == 95 || current == 45;
                if (!padding) {
                    break;
                }
            }

            while (end > start) {
                current = name.charAt(end - 1);
                padding = current == 160 || current == 32 || current == 95 || current == 45;
                if (!padding) {
                    break;
                }

                --end;
            }

            // The limit is checked against the trimmed length before any filtering, so dropped
            // characters never help a long name fit. A name over the limit, or with nothing left
            // after trimming, gives null.
            int length = end - start;
            if (length > 0) {
                NameProfile activeProfile = profile;
                int maxLength;
                // The limit is 12 characters, or 20 when the profile's kind, as read here, is 7.
                if (profile == null) {
                    maxLength = 12;
                } else {
                    switch (activeProfile.kind * -1883003911) {
                        case 7:
                            maxLength = 20;
                            break;
                        default:
                            maxLength = 12;
                    }
                }

                if (length <= maxLength) {
                    StringBuilder builder = new StringBuilder(length);

                    for (int index = start; index < end; ++index) {
                        char ch = name.charAt(index);
                        // ISO control characters are always dropped. ASCII digits and letters pass
                        // directly; other characters pass only if they appear in
                        // CharFilter.allowedPrimary or allowedSecondary.
                        boolean control = java.lang.Character.isISOControl(ch);
                        if (!control) {
                            char candidate = ch;
                            boolean allowed = ch >= 48 && candidate <= 57 || candidate >= 65 && candidate <= 90 || candidate >= 97 && candidate <= 122;
                            if (!allowed) {
                                char[] extra = CharFilter.allowedPrimary;

                                int i;
                                for (i = 0; i < extra.length; ++i) {
                                    char listed = extra[i];
                                    if (ch == listed) {
                                        allowed = true;
                                        break;
                                    }
                                }

                                if (!allowed) {
                                    extra = CharFilter.allowedSecondary;

                                    for (i = 0; i < extra.length; ++i) {
                                        char listed = extra[i];
                                        if (listed == ch) {
                                            allowed = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (allowed) {
                                // A result of 0 from normalize drops the character; if every
                                // character is dropped, the method returns null.
                                current = CharMapper.normalize(ch);
                                if (current != 0) {
                                    builder.append(current);
                                }
                            }
                        }
                    }

                    if (builder.length() == 0) {
                        return null;
                    } else {
                        return builder.toString();
                    }
                }
            }

            return null;
        }
    }

    public static String capitalizeWords(String text) {
        int length = text.length();
        char[] chars = new char[length];
        // 0: inside a word, 1: after a word, 2: start of a sentence
        int state = 2;

        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            // Inside a word, letters are lowercased. At a sentence start, or for an uppercase
            // letter after a word, the character is title-cased, except µ and ƒ, which stay as
            // they are. A lowercase letter right after a word stays lowercase.
            if (state == 0) {
                ch = Character.toLowerCase(ch);
            } else if (state == 2 || java.lang.Character.isUpperCase(ch)) {
                switch (ch) {
                    case 'µ':
                    case 'ƒ':
                        break;
                    default:
                        ch = java.lang.Character.toTitleCase(ch);
                }
            }

            if (java.lang.Character.isLetter(ch)) {
                state = 0;
            } else {
                switch (ch) {
                    case '.':
                    case '?':
                    case '!':
                        state = 2;
                        break;
                    default:
                        // A space keeps the sentence-start state, so in "x. y" the y is still
                        // capitalised; any other non-letter moves to the after-word state.
                        if (!java.lang.Character.isSpaceChar(ch)) {
                            state = 1;
                        } else if (state != 2) {
                            state = 1;
                        }
                }
            }

            chars[i] = ch;
        }

        // Example: "hello WORLD. bye" becomes "Hello World. Bye".
        return new String(chars);
    }
}
