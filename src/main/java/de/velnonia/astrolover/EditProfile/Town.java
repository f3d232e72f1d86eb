package de.velnonia.astrolover.EditProfile;

/**
 * One town suggestion: name, federal state, country and its north and east coordinates.
 */
public class Town {
    public String town;
    public String bundesland;
    public String land;
    public double ns;
    public double ow;
}
