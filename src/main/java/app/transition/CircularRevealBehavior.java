package app.transition;

import com.google.android.material.transformation.FabTransformationSheetBehavior;

/**
 * Declares no members, so it behaves exactly like FabTransformationSheetBehavior.
 */
public class CircularRevealBehavior extends FabTransformationSheetBehavior {
}
