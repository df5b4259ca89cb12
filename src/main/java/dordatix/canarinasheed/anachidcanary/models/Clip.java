package dordatix.canarinasheed.anachidcanary.models;

/**
 * One clip of the grid: its name string, its raw sound and its icon. Its id is its index in the
 * grid, 0 to PlayerFragment.MAX_ID.
 */
public class Clip {
	public final int name;
	public final int resource;
	public final int icon;

	public Clip(int id, int name, int resource, int icon, PlayClip playClip) {
		this.name = name;
		this.resource = resource;
		this.icon = icon;
	}
}
