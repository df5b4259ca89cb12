package dordatix.canarinasheed.anachidcanary.models;

/**
 * PlayerFragment makes one per slot and hands one to each clip. Nothing reads it: the clip that
 * plays is remembered by ClipAdapter.
 */
public class PlayClip {
}
