package app.transition;

import c.b.a.a.p.e.a_2;

/**
 * Declares no members, so it behaves exactly like a_2.
 */
public class CircularRevealBehavior extends a_2 {
}
