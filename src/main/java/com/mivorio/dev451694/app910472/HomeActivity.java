/*
 * Launcher screen that lists the gallery titles and opens the gallery the user taps. The list is
 * built in code, with no layout file.
 */
package com.mivorio.dev451694.app910472;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the galleries by their titles and opens the tapped one.
 */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * GALLERIES and TITLES are parallel: row i shows TITLES[i] and opens GALLERIES[i], so both
	 * arrays must keep the same length and order.
	 */
	private static final Class<?>[] GALLERIES = {Gallery190168.class, Gallery190169.class, Gallery190170.class, Gallery190171.class, Gallery194365.class};
	private static final int[] TITLES = {R.string.Gallery190168_activity_title, R.string.Gallery190169_activity_title,
			R.string.Gallery190170_activity_title, R.string.Gallery190171_activity_title, R.string.Gallery194365_activity_title};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked row's position indexes straight into GALLERIES.
		Navigator.start(this, new Intent(this, GALLERIES[position]));
	}
}
