// Stand-in for Minecraft's MobEffect: a kind of effect, named by its registry id.
package net.minecraft.world.effect;

public class MobEffect {
}
