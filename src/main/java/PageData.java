/**
 * Plain holder for an int[][] named ranges and an int count.
 */
final class PageData {
    int[][] ranges;

    int count;
}
