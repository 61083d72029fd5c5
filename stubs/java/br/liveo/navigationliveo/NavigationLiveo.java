package br.liveo.navigationliveo;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.liveo.R;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.model.HelpItem;

/**
 * Stand-in for the drawer library br.liveo (NavigationLiveo), written from its callers in this app.
 * An AppCompat activity whose layout is a DrawerLayout: a Toolbar set as the support action bar above
 * the FrameLayout R.id.container that the subclass fills with its screens, and a drawer holding a
 * header (userPhoto, userName, userEmail) and the ListView R.id.liveoList of the items' names.
 * onCreate sets that layout, calls onInt(savedInstanceState), then, on a fresh start, tells the
 * listener the starting position. Tapping an item tells the listener its position and closes the drawer.
 */
public abstract class NavigationLiveo extends AppCompatActivity {
    public ImageView userPhoto;
    public TextView userName;
    public TextView userEmail;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private OnItemClickListener onItemClickListener;
    private int startingPosition;
    private final List<HelpItem> items = new ArrayList<>();

    /** The subclass sets up the header and the items here (with(...)... build()). */
    public abstract void onInt(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveo_navigation_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.liveoToolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.liveoDrawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.liveo_drawer_open, R.string.liveo_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        drawerList = (ListView) findViewById(R.id.liveoList);
        userPhoto = (ImageView) findViewById(R.id.userPhoto);
        userName = (TextView) findViewById(R.id.userName);
        userEmail = (TextView) findViewById(R.id.userEmail);

        onInt(savedInstanceState);

        if (savedInstanceState == null && onItemClickListener != null) {
            onItemClickListener.onItemClick(startingPosition);
            drawerList.setItemChecked(startingPosition, true);
        }
    }

    public NavigationLiveo with(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public NavigationLiveo startingPosition(int position) {
        startingPosition = position;
        return this;
    }

    public NavigationLiveo addAllHelpItem(List<HelpItem> helpItems) {
        items.clear();
        items.addAll(helpItems);
        return this;
    }

    /** Listener of a tap on the drawer's header. */
    public NavigationLiveo setOnClickUser(View.OnClickListener listener) {
        findViewById(R.id.liveoHeader).setOnClickListener(listener);
        return this;
    }

    /** Shows the items in the drawer's list. */
    public void build() {
        drawerList.setAdapter(new ArrayAdapter<HelpItem>(this, R.layout.liveo_item, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
                return view;
            }
        });
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
                closeDrawer();
            }
        });
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }
}
