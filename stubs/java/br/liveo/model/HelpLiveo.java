package br.liveo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the drawer library br.liveo (NavigationLiveo), written from its callers in this app:
 * the ordered list of drawer items.
 */
public class HelpLiveo {
    private final List<HelpItem> help = new ArrayList<>();

    public void add(String name, int icon) {
        help.add(new HelpItem(name, icon));
    }

    public HelpItem get(int position) {
        return help.get(position);
    }

    public List<HelpItem> getHelp() {
        return help;
    }
}
