// Stand-in for the host class software.bernie.geckolib.animation.AnimationController, not the real one.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;

// Keeps, as data, the triggerable animations and the one last triggered; nothing is drawn.
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private String triggeredAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public String getName() {
        return name;
    }

    public void setAnimation(RawAnimation animation) {
    }

    // Name of the triggerable animation last started by tryTriggerAnimation (null after a reset).
    public String getTriggeredAnimation() {
        return triggeredAnimation;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = animName;
        return true;
    }

    // One animation step: a triggered animation keeps playing; otherwise the handler decides.
    public PlayState process(AnimationState<T> state) {
        if (triggeredAnimation != null) return PlayState.CONTINUE;
        return handler.handle(state.withController(this));
    }
}
