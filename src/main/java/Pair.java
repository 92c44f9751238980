/**
 * Holder with no logic: the two battle-screen HP bars of op 10.
 */
final class Pair {
	Projectile first;
	Projectile second;
	int delay;
}
