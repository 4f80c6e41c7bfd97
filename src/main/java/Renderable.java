/**
 * Serves as the base of anything drawn from a Model2. renderFrame asks getSource for a model,
 * which is null by default so nothing is drawn, records that model's sourceId and renders it with
 * the given rotation and position. It also holds two static helpers: one flags interface
 * rectangles that overlap a region, and one formats a coin amount as coloured chat text.
 */
public abstract class Renderable extends LinkedNode {
    public int sourceId = 878907848;

    void renderFrame(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, int tag) {
        Model2 model;
        if ((model = this.getSource()) != null) {
            // sourceId is copied before rendering so it reflects the model last drawn; when
            // getSource gives null, the old value stays.
            this.sourceId = model.sourceId;
            model.render(orientation, pitchSin, pitchCos, yawSin, yawCos, x, y, z, tag);
        }

    }

    // Flags every entity whose box overlaps the given rectangle.
    static final void markOverlappingEntities(int centerX, int centerY, int radiusX, int radiusY) {
        for (int i = 0; i < -2099955589 * GameApplet.interfaceRectCount; i++) {
            // All tests are strict, so rectangles that only touch the region's edges stay
            // unflagged; for example, a rect at x 0 with width 10 against a region starting at 10
            // is not marked.
            if (GameApplet.rectX[i] + GameApplet.rectWidth[i] > centerX && GameApplet.rectX[i] < centerX + radiusX && GameApplet.rectY[i] + GameApplet.rectHeight[i] > centerY && GameApplet.rectY[i] < centerY + radiusY) {
                GameApplet.rectDirty[i] = true;
            }
        }

    }

    protected Model2 getSource() {
        return null;
    }

    // Groups the digits of an amount; larger amounts get a shortened, coloured form.
    static final String formatCoins(int amount) {
        String text = Integer.toString(amount);
        // A separator is inserted every three digits from the right; for example, 1234567 becomes
        // 1, separator, 234, separator, 567.
        for (int index = text.length() - 3; index > 0; index -= 3) {
            text = text.substring(0, index) + ChatStrings.separator + text.substring(index);
        }
        // Lengths include the separators. With a one-character separator, over 9 characters means
        // at least 10,000,000, and cutting 8 characters turns "12,345,678" into "12" before
        // suffixLarge.
        if (text.length() > 9) {
            return new StringBuilder(" ").append(SettingsUpdater.colorTag(65408)).append(text.substring(0, text.length() - 8)).append(ChatText.suffixLarge).append(" ").append(ChatStrings.openParen).append(text).append(ChatStrings.closeParen).append(ChatStrings.colorClose).toString();
        } else if (text.length() > 6) {
            return new StringBuilder(" ").append(SettingsUpdater.colorTag(16777215)).append(text.substring(0, text.length() - 4)).append(ChatText.suffixMedium).append(" ").append(ChatStrings.openParen).append(text).append(ChatStrings.closeParen).append(ChatStrings.colorClose).toString();
        } else {
            return new StringBuilder(" ").append(SettingsUpdater.colorTag(16776960)).append(text).append(ChatStrings.colorClose).toString();
        }
    }
}
