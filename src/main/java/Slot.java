/**
 * A new Slot starts with delay 0, unit 0 and visible false.
 */
final class Slot {
    int delay;
    int unit;
    boolean visible;

    public Slot() {
    }
}
