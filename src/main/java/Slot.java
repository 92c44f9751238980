/**
 * A new Slot starts with index 0, amount 0 and active false.
 */
final class Slot {
    int index;
    int amount;
    boolean active;

    public Slot() {
    }
}
