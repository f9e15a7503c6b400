// Stand-in for the host class software.bernie.geckolib.animation.PlayState, not the real one.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
