// Stand-in for the GuideView (showcaseviewlib) library, written for this project.
package smartdevelop.ir.eram.showcaseviewlib.config;

/** How a GuideView is dismissed: by a touch outside its bubble, or by any touch. */
public enum DismissType {
    outside,
    anywhere
}
