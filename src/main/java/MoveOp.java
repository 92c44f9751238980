/**
 * Holder with no logic: op 21. unitIndex -1 is a play sequence (unitIds), any other an arrival
 * trigger on tileX, tileY.
 */
final class MoveOp {
	int unitIndex;
	int tileX;
	int tileY;
	int eventId;
	int nextEventId;
	boolean enabled;
	int[] unitIds;
	int delay;
}
