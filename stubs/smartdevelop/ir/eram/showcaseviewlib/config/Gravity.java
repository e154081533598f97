// Stand-in for the GuideView (showcaseviewlib) library, written for this project.
package smartdevelop.ir.eram.showcaseviewlib.config;

/** Horizontal placement of the bubble: auto aligns it with the target's left edge, center centres it on the target. */
public enum Gravity {
    auto,
    center
}
