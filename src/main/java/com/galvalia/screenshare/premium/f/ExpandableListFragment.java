/*
 * Hosts an ExpandableListView in a fragment that switches between a progress spinner and the list.
 * onCreateView builds a default layout in code, and ensureList then binds the fields to it once
 * per view: it finds the list, progress and empty views, installs the click forwarder, reapplies
 * any adapter set earlier and posts a focus request. setListAdapter reveals the list when the
 * first adapter arrives. onDestroyView clears every view reference so the next view is bound from
 * scratch.
 */
package com.galvalia.screenshare.premium.f;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ExpandableListFragment extends Fragment implements
		View.OnCreateContextMenuListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener {

	/**
	 * Runs focusRunnable later; onDestroyView removes the pending post so it cannot run after
	 * listView is cleared.
	 */
	final private Handler handler = new Handler();

	final private Runnable focusRunnable = new FocusRunnable(this);

	/**
	 * One shared instance, installed on each bound list by ensureList, which passes clicks on to
	 * handleItemClick.
	 */
	final private AdapterView.OnItemClickListener itemClickListener = new ItemClickForwarder(
			this);

	/**
	 * True while the list container rather than the progress container is visible; setListShown
	 * returns early when this already matches the request.
	 */
	boolean listShown;

	/**
	 * May be set before the view exists; it outlives onDestroyView and is reapplied by ensureList.
	 */
	ExpandableListAdapter listAdapter;
	ExpandableListView listView;
	View emptyView;
	TextView emptyTextView;
	/**
	 * Applied by ensureList only when no view with android.R.id.empty is used.
	 */
	CharSequence emptyMessage;
	boolean shouldFocus = false;
	View progressContainer;
	View listContainer;

	public ExpandableListFragment() {
	}

	/**
	 * Swaps the visibility of the progress and list containers. With animate, the outgoing one
	 * fades out and the incoming one fades in; without it, any running animation is cleared so an
	 * earlier fade cannot act on the new state. Throws when the root is itself the list, because
	 * that layout has no progress container.
	 */
	private void setListShown(final boolean shown, final boolean animate) {
		ensureList();

		if (progressContainer == null) {
			throw new IllegalStateException(
					"Can't be used with a custom content view");
		}

		if (listShown == shown) {
			return;
		}

		listShown = shown;
		if (shown) {

			if (animate) {
				final Animation animation = AnimationUtils.loadAnimation(getActivity(),
								android.R.anim.fade_out);
				progressContainer.startAnimation(animation);
				final Animation listAnimation = AnimationUtils.loadAnimation(getActivity(),
								android.R.anim.fade_in);
				listContainer.startAnimation(listAnimation);
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}

			progressContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				final Animation animation = AnimationUtils.loadAnimation(getActivity(),
								android.R.anim.fade_in);
				progressContainer.startAnimation(animation);
				final Animation listAnimation = AnimationUtils.loadAnimation(getActivity(),
								android.R.anim.fade_out);
				listContainer.startAnimation(listAnimation);
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}

			progressContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs once per view lifetime, since a non-null listView means binding is already done. Throws
	 * if called before onCreateView has returned a view.
	 */
	private void ensureList() {
		if (listView != null) {
			return;
		}

		final View root = getView();
		if (root == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		// A root that is itself the list has no progress or empty views, so those fields stay
		// null.
		if (root instanceof ExpandableListView) {
			listView = (ExpandableListView) root;
		} else {
			// Searches by the same id values that onCreateView assigns; a custom layout without
			// them leaves these fields null. A found text view is hidden until it is registered as
			// the empty view.
			emptyTextView = (TextView) root
					.findViewById(16711681);
			if (emptyTextView == null) {
				emptyView = root.findViewById(android.R.id.empty);
			} else {
				emptyTextView.setVisibility(View.GONE);
			}

			progressContainer = root.findViewById(16711682);
			listContainer = root.findViewById(16711683);

			final View rawListView = root
					.findViewById(android.R.id.list);
			// The instanceof test also fails for null, so the nested check only chooses the error
			// message.
			if (!(rawListView instanceof ExpandableListView)) {
				if (rawListView == null) {
					throw new RuntimeException(
							"Your content must have a ListView whose id attribute is 'android.R.id.list'");
				} else {
					throw new RuntimeException(
							"Content has view with id attribute 'android.R.id.list' that is not a ListView class");
				}
			}
			listView = (ExpandableListView) rawListView;
			if (emptyView != null) {
				listView.setEmptyView(emptyView);
			} else if (emptyMessage != null) {
				emptyTextView.setText(emptyMessage);
				listView.setEmptyView(emptyTextView);
			}
		}
		// Set to true first so the setListShown(false, false) call below is not skipped by its
		// early return, and the progress is actually shown.
		listShown = true;
		listView.setOnItemClickListener(itemClickListener);

		// An adapter set before the view existed is attached now. Clearing the field first makes
		// setListAdapter treat it as the first adapter. Because listShown is already true, the
		// list stays visible and no fade runs.
		if (listAdapter != null) {
			final ExpandableListAdapter adapter = listAdapter;
			listAdapter = null;
			setListAdapter(adapter);
		} else {
			// With no adapter yet, the spinner shows until one arrives.
			if (progressContainer != null) {
				setListShown(false, false);
			}
		}
		// Posted, so the focus report runs after the current call has finished.
		handler.post(focusRunnable);
	}

	/**
	 * Builds a full-size FrameLayout with two layers: a progress container, hidden at first, and a
	 * list container that holds a text view under the ExpandableListView. The ids set here are the
	 * ones ensureList looks up.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();

		final FrameLayout root = new FrameLayout(activity);

		final LinearLayout progressLayout = new LinearLayout(activity);
		progressLayout.setId(16711682);
		progressLayout.setOrientation(LinearLayout.VERTICAL);
		progressLayout.setVisibility(View.GONE);
		progressLayout.setGravity(17);
		final ProgressBar progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleLarge);
		final FrameLayout.LayoutParams pBarParams = new LayoutParams(
				WRAP_CONTENT, WRAP_CONTENT);
		progressLayout.addView(progressBar, pBarParams);
		final FrameLayout.LayoutParams progressLLParams = new LayoutParams(
				MATCH_PARENT, MATCH_PARENT);
		root.addView(progressLayout, progressLLParams);

		final FrameLayout listContainerLayout = new FrameLayout(activity);
		listContainerLayout.setId(16711683);
		final TextView tv = new TextView(getActivity());
		tv.setId(16711681);
		tv.setGravity(17);
		final FrameLayout.LayoutParams tvParams = new LayoutParams(MATCH_PARENT,
				MATCH_PARENT);
		listContainerLayout.addView(tv, tvParams);

		final ExpandableListView expandableListView = new ExpandableListView(
				getActivity());
		// ensureList requires android.R.id.list and throws without it.
		expandableListView.setId(android.R.id.list);
		expandableListView.setDrawSelectorOnTop(false);
		final FrameLayout.LayoutParams lvParams = new LayoutParams(MATCH_PARENT,
				MATCH_PARENT);
		listContainerLayout.addView(expandableListView, lvParams);
		final LayoutParams listContainerLLParams = new LayoutParams(
				MATCH_PARENT, MATCH_PARENT);
		root.addView(listContainerLayout, listContainerLLParams);
		final FrameLayout.LayoutParams rootParams = new LayoutParams(
				MATCH_PARENT, MATCH_PARENT);
		root.setLayoutParams(rootParams);
		return root;

	}

	/**
	 * Binds at once, so an adapter set before the view existed takes effect as soon as the view is
	 * created.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ensureList();
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * Stores the adapter and, once the view is bound, attaches it. Example: the view is bound with
	 * no adapter, so listShown is false. Setting adapter A gives hadAdapter false, which calls
	 * setListShown(true, ...). The change is animated only if the view has a window token. A later
	 * adapter B only replaces A.
	 */
	public void setListAdapter(final ExpandableListAdapter adapter) {
		final boolean hadAdapter = listAdapter != null;
		listAdapter = adapter;
		if (listView != null) {
			listView.setAdapter(adapter);
			if (!listShown && !hadAdapter) {
				setListShown(true, getView().getWindowToken() != null);
			}
		}
	}

	/**
	 * ItemClickForwarder calls this for every item click on the list; it does nothing unless a
	 * subclass overrides it.
	 */
	public void handleItemClick(final ExpandableListView parent,
			final View view, final int position, final long id) {

	}

	/**
	 * Cancels the pending focus post, which reads listView, and drops all view references and
	 * listShown. listAdapter is kept so the next ensureList reapplies it.
	 */
	@Override
	public void onDestroyView() {
		handler.removeCallbacks(focusRunnable);

		listView = null;
		listShown = false;
		listContainer = null;
		progressContainer = null;
		emptyView = null;
		emptyTextView = null;
		super.onDestroyView();
	}

	public boolean onChildClick(final ExpandableListView parent,
			final View v, final int groupPosition, final int childPosition,
			final long id) {
		// Returning false leaves the click unconsumed.
		return false;
	}

	public void onGroupCollapse(final int groupPosition) {

	}

	public void onGroupExpand(final int groupPosition) {

	}

	/**
	 * Binds lazily, so this throws IllegalStateException if called before the view exists.
	 */
	public ExpandableListView getExpandableListView() {
		ensureList();
		return listView;
	}

}
