/*
 * Shared small system fonts: bold for the HP-bar numbers, plain for all other text.
 */
import javax.microedition.lcdui.Font;

/**
 * 字体
 */
final class Fonts {
	static Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	static Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
