/**
 * Holder with no logic: the exp box of op 14.
 */
final class Dialog {
	String text;
	int x;
	int exp;
	int max;
	int duration;
}
