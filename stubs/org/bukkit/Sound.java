// Stand-in for the Paper API: the sounds the plugin plays, keyed as in Minecraft.
package org.bukkit;

import net.kyori.adventure.key.Key;

public enum Sound implements net.kyori.adventure.sound.Sound.Type {
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    BLOCK_NOTE_BLOCK_BELL("block.note_block.bell"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_ENDER_DRAGON_GROWL("entity.ender_dragon.growl"),
    ENTITY_ENDERMAN_TELEPORT("entity.enderman.teleport"),
    UI_TOAST_IN("ui.toast.in"),
    UI_TOAST_CHALLENGE_COMPLETE("ui.toast.challenge_complete");

    private final Key key;

    Sound(String path) { key = Key.key(path); }

    @Override public Key key() { return key; }
}
