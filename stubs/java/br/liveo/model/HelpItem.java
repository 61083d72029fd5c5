package br.liveo.model;

/**
 * Stand-in for the drawer library br.liveo (NavigationLiveo), written from its callers in this app:
 * one drawer item, its name and icon.
 */
public class HelpItem {
    private final String name;
    private final int icon;

    public HelpItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
