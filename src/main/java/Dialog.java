/**
 * Holder with no logic: the exp box of op 14. y carries the exp value and width its maximum.
 */
final class Dialog {
	String text;
	int x;
	int y;
	int width;
	int duration;
}
