/**
 * Static helpers that load one named sprite from an archive, check and parse signed decimal
 * integers, and match a name against sanitized entry titles and labels. The last helper draws a
 * rotated 20 by 20 arrow into Rasterizer's pixels when an offset falls inside a distance ring, and
 * otherwise passes all its arguments to GameClient.drawSprite. The helpers share no state, and
 * parseInt does no validation of its own, unlike isValidInteger.
 */
public class SceneHelper {

	int mapX;
	int mapY;
	int width;
	Renderable topPanel;
	Renderable bottomPanel;
	Renderable sidePanel;
	int frame;
	static int counter;
	int scale;
	static ElementList sharedFont;

	public static IndexedSprite loadFromArchive(Archive store, String definitionName, String spriteName) {
		IndexedSprite english = null;
		// Resolves the group by definitionName and the member by spriteName, returning null
		// whenever Character.loadBytesIfPresent reports nothing for them.
		int group = store.getGroupId(definitionName);
		int member = store.getFileIdByName(group, spriteName);
		if (Character.loadBytesIfPresent(store, group, member)) {
			english = SpriteTable.createSnapshot();
		}

		return english;
	}

	public static boolean isValidInteger(CharSequence charSequence, int radix, boolean allowNegative) {
		int sign = 0;
		boolean result = false;
		int value = 0;
		int length = charSequence.length();

		for (int i = 0; i < length; i++) {
			char ch = charSequence.charAt(i);

			// Only the first character may be a sign: '-' is taken only when allowNegative is set
			// and '+' always, while a sign anywhere else fails as a non-digit.
			if (i == 0) {
				if (ch == '-' && allowNegative) {
					sign = 1;
					continue;
				}

				if (ch == '+') {
					continue;
				}
			}

			int digit;
			if (ch >= '0' && ch <= '9') {
				digit = ch - 48;
			} else if (ch >= 'A' && ch <= 'Z') {
				digit = ch - 'A' + 10;
			} else {
				if (ch < 'a' || ch > 'z') {
					return false;
				}

				digit = ch - 'a' + 10;
			}

			// Letters map to 10 and above and are rejected here, so only the digits 0-9 pass,
			// whatever radix is given.
			if (digit >= 10) {
				return false;
			}

			// Negative numbers are built from negative digits so the range reaches
			// Integer.MIN_VALUE.
			if (sign != 0) {

				digit = -digit;
			}

			int sum;
			// Overflow shows as sum / 10 differing from value: "2147483648" wraps to -2147483648
			// on its last digit and fails, while "-2147483648" stays exact and passes.
			if ((sum = value * 10 + digit) / 10 != value) {
				return false;
			}

			value = sum;
			result = true;
		}

		// result is set only after a digit, so an empty sequence or a lone sign gives false.
		return result;
	}

	/**
	 * The value of a string that isValidInteger accepts: an optional sign, then decimal digits.
	 */
	static int parseInt(CharSequence charSequence, int radix, boolean allowNegative) {
		int value = 0;
		boolean negative = false;
		for (int i = 0; i < charSequence.length(); i++) {
			char ch = charSequence.charAt(i);
			if (i == 0 && (ch == '-' || ch == '+')) {
				negative = ch == '-';
				continue;
			}

			int digit = ch - '0';
			// Digits are added with the sign already applied, as in isValidInteger, so
			// "-2147483648" reaches Integer.MIN_VALUE without overflow.
			value = value * radix + (negative ? -digit : digit);
		}

		return value;
	}

	static boolean isReservedName(String name) {
		if (name != null) {
			// A null name gives false; otherwise both sides pass through sanitizeName with the
			// same filter and are compared ignoring case, so the comparison is between the
			// normalized forms.
			String formatted = NameFormatter.sanitizeName(name, GameApplet.nameFilter);

			for (int i = 0; i < 601840989 * GameApplet.ignoreCount; ++i) {
				SpriteFactory entry = GameApplet.spriteFactories[i];
				String candidate = NameFormatter.sanitizeName(entry.title, GameApplet.nameFilter);
				if (formatted.equalsIgnoreCase(candidate)) {
					return true;
				}

				candidate = NameFormatter.sanitizeName(entry.label, GameApplet.nameFilter);
				if (formatted.equalsIgnoreCase(candidate)) {
					return true;
				}
			}
		}

		return false;
	}

	static final void drawRotatedSprite(int x, int y, int angle1, int angle2, Sprite canvas, TerrainPatch terrain) {
		int distance = angle1 * angle1 + angle2 * angle2;

		// The arrow is drawn only when the squared length of (angle1, angle2) is strictly between
		// 4225 and 90000, meaning a length between 65 and 300.
		if (distance > 4225 && distance < 90000) {
			// The sum of minimapAngle and cameraYaw is masked with 0x7ff to stay within 0..2047
			// for Geometry's tables, and a larger minimapZoom shrinks both factors.
			int tableIndex = GameApplet.minimapAngle * 1847328669 + GameApplet.cameraYaw * -1072839225 & 0x7ff;

			int cosVal = Geometry.x[tableIndex];
			int sinVal = Geometry.y[tableIndex];
			int offsetX = (cosVal << 8) / (256 + GameApplet.minimapZoom * 461573195);
			int offsetY = (sinVal << 8) / (256 + GameApplet.minimapZoom * 461573195);
			int dx = angle2 * offsetX + angle1 * offsetY >> 16;
			int dy = angle2 * offsetY - angle1 * offsetX >> 16;

			// The angle of the rotated offset places the arrow on an ellipse with radii 63 and 57
			// and also sets its rotation.
			double angle = Math.atan2(dx, dy);

			int arrowX = (int) (63.0 * Math.sin(angle));
			int arrowY = (int) (57.0 * Math.cos(angle));
			Sprite arrow = ClientWindow.cache;
			int zoom = 256;
			double rotation = angle;
			int anchorX = 15;
			int anchorY = 15;
			int spriteWidth = 20;
			int spriteHeight = 20;
			int drawY = y + 83 - arrowY - spriteHeight;
			int drawX = arrowX + 4 + x + 94 - 10;
			Sprite source = arrow;
			int size = spriteWidth;
			int anchor = anchorX;
			double theta = rotation;

			// Blit the 20x20 arrow rotated around its anchor, skipping transparent pixels
			try {
				// Fixed point with 16 fractional bits; zoom 256 leaves the scaled steps equal to
				// sin and cos, and sampling starts ten steps back along both rotated axes from
				// anchor (15, 15), so the middle of the output samples the anchor.
				int sin = (int) (65536.0D * Math.sin(theta));
				int cos = (int) (65536.0D * Math.cos(theta));
				int scaledSin = sin * zoom >> 8;
				int scaledCos = cos * zoom >> 8;
				int startU = (anchor << 16) + scaledCos * -10 + scaledSin * -10;
				int startV = (anchor << 16) + (scaledCos * -10 - scaledSin * -10);
				int rowOffset = drawX + drawY * Rasterizer.width;

				for (int row = 0; row < size; ++row) {
					int pixelOffset = rowOffset;
					int u = startU;
					int v = startV;

					// Each column moves the source point by (cos, -sin) and each row by (sin,
					// cos); color 0 is skipped and only advances the destination.
					for (int column = -size; column < 0; ++column) {
						int color = source.pixels[(u >> 16) + (v >> 16) * source.width];
						if (color != 0) {
							Rasterizer.pixels[pixelOffset++] = color;
						} else {
							++pixelOffset;
						}

						u += scaledCos;
						v -= scaledSin;
					}

					startU += scaledSin;
					startV += scaledCos;
					rowOffset += Rasterizer.width;
				}
			} catch (Exception ex) {
				return;
			}
		} else {
			GameClient.drawSprite(x, y, angle1, angle2, canvas, terrain);
		}

	}
}
