package br.liveo.interfaces;

/**
 * Stand-in for the drawer library br.liveo (NavigationLiveo), written from its callers in this app:
 * told the position of the drawer item that was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
