/*
 * Shows a forum module's account screen as two cards, one with account actions and one with
 * forum-wide links. Once the activity exists, the module id comes from the arguments and the
 * account comes from the forum store. Both cards are hidden and a background task starts that
 * loads the forum and, if needed, signs in with stored credentials. When the task finishes, both
 * cards are rebuilt from the account's current state and the progress bar fades out. The refresh
 * item and an activity result with request code 111 rerun the load, and a submitted search opens a
 * search activity. Sign-out blanks the stored credentials, clears the forum store's cache in the
 * background and asks MainActivity to refresh.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.News.Gallery.news.alalam.mini.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.web.BaseFragment;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Module whose account is shown. It is read from "ARG_MODULE_ID" in onActivityCreated and
	 * passed back as that same extra to each activity launched from here.
	 */
	protected long moduleId;
	/**
	 * Set in onCreate, before onCreateView needs its theme settings. It gives access to the theme,
	 * the forum store and the credential store used throughout.
	 */
	protected ApplicationContext appContext;

	/**
	 * Latest load task. Refresh checks its status so that a second load is not started while one
	 * is still running.
	 */
	private LoadAccountTask loadTask;

	/**
	 * Menu item that hosts the search view. It is assigned in onCreateOptionsMenu and collapsed
	 * after a query is submitted.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;

	/**
	 * Card views taken from the activity layout. They stay hidden until the first load finishes,
	 * and each load after that gives them freshly built cards.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	/**
	 * Account fetched once per onActivityCreated. The load task, the card builders and the
	 * sign-out handler all read or change this same object; sign-out, for example, sets its user
	 * to null.
	 */
	private ForumAccount account;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The cast relies on the application object being an ApplicationContext.
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View customView;

		// Only the exact value "DARK" picks the dark layout; any other theme value gets the light
		// one.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			customView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			customView = inflater.inflate(R.layout.forum_account_light, null);
		}

		return customView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get the ModuleId to load the account
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		// This account object drives the menu, both cards and both background tasks.
		account = appContext.forumStore.getAccount(moduleId);

		// Views are looked up through the activity rather than getView(), so these ids must be
		// unique within the activity's view hierarchy.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Hidden so that empty cards never show before the load task fills them.
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// Load in background
		loadTask = new LoadAccountTask();
		// The cards are built in LoadAccountTask.onPostExecute, after this background work
		// completes.
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Search is shown when the account is searchable or signed in, and only when the host
			// is MainActivity; in every other case the item is hidden.
			if ((account.isSearchable() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();

				// A failure here is logged on its own, so the icon choice below still runs.
				try {
					searchView.setIconifiedByDefault(true);

					searchView.setQueryHint(getString(R.string.search_hint));

					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						// The searchable configuration comes from the host activity's component.
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Refresh and search icons
				int contrastColor = ColorUtils.contrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor));
				if (contrastColor == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}

			} else {
				searchItem.setVisible(false);
			}

		} catch (Exception ex) {
			// Any failure, such as a menu item not being found, is logged and the menu keeps
			// whatever state it had reached.
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only if none has run yet or the last one reports FINISHED.
			// Pressing refresh during a load does nothing, and super's result is returned in every
			// case.
			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 starts a reload; other results are left to super.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false leaves the search view's default close behaviour in place.
		return false;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Typing does nothing here; a search runs only on submit.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens the search activity with the module id and the query, then collapses the search
		// item back to its icon. Returning true marks the query as handled.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	/**
	 * Background load. onPostExecute ignores the result and rebuilds both cards whether
	 * loadAccount succeeded or failed.
	 */
	private final class LoadAccountTask extends BackgroundTask {

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Loads the forum only when account.forum is null. When there is no user, it logs in with
		 * the stored username and password only if the store has no session, then loads the user.
		 * Example: on first open with saved credentials and no session, it calls loadForum, login
		 * and loadUser; on a later refresh with forum and user already set, it calls nothing. Any
		 * exception is logged and gives false.
		 */
		private Boolean loadAccount() {
			try {
				// load Forum
				if (account.forum == null) {
					appContext.forumStore.loadForum(moduleId);
				}

				// login
				if (account.user == null) {
					// if there is session, user is logged in
					if (appContext.forumStore.hasSession() == false) {
						// Credentials are looked up per account from the credential store.
						String username = appContext.credentialStore.getUsername(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumStore.login(username, password);
					}

					// load user
					appContext.forumStore.loadUser(moduleId);

				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}

			return true;
		}

		@Override
		protected final void onPreExecute() {
			// Shows the progress bar before the work starts. A missing view is logged instead of
			// being thrown.
			try {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Stops if the fragment is detached, because building cards needs getString and the
			// fragment's views.
			if (isAdded() == false) {
				return;
			}

			// card account
			AccountCard newAccountCard = new AccountCard(appContext);
			newAccountCard.init();
			// Set card in the cardView
			if (accountCard.getCard() == null) {
				accountCard.setCard(newAccountCard);
			} else {
				// in case card is already loaded
				accountCard.replaceCard(newAccountCard);
			}
			accountCard.setVisibility(View.VISIBLE);

			// card forum
			ForumListCard newForumCard = new ForumListCard(appContext);
			newForumCard.init();
			// Set card in the cardView
			if (forumCard.getCard() == null) {
				forumCard.setCard(newForumCard);
			} else {
				// in case card is already loaded
				forumCard.replaceCard(newForumCard);
			}
			forumCard.setVisibility(View.VISIBLE);

			try {
				// getView() can be null once the view is destroyed. The bar fades out first, and
				// then ProgressHideListener hides it.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					// Hide the progress circle
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOutAnimation.setAnimationListener(new ProgressHideListener(progressBar));
					progressBar.startAnimation(fadeOutAnimation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		/**
		 * There is nothing to undo on cancellation.
		 */
		@Override
		protected final void onCancelled() {

		}
	}

	/**
	 * Card of forum-wide links: People when the account may see members, and Statistics always.
	 */
	public final class ForumListCard extends CardWithList {

		private List<ListObject> items;

		public ForumListCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			// This header never gets an imageUrl, so its icon view is hidden.
			HeaderCard header = new HeaderCard(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected final void initCard() {
			// No empty view is needed, since the Statistics row is always present.
			setUseEmptyView(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();

			boolean canPeople = false;
			// && binds tighter than ||, so People is hidden when the forum is unloaded, when
			// people are hidden, or when guest viewing is not "1" and the user is signed out.
			// Example: a loaded, visible forum with guestPeopleEnabled "0" shows People to a
			// signed-in user but not to a signed-out one.
			if (!(account.forum == null || account.isPeopleHidden()
					|| (account.forum.guestPeopleEnabled == null || !account.forum.guestPeopleEnabled.equals("1"))
					&& !account.isSignedIn())) {
				canPeople = true;
			}

			if (canPeople) {
				// People
				ForumStatItem item = new ForumStatItem(this);
				item.label = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			{
				// Statistics
				ForumStatItem item = new ForumStatItem(this);
				item.label = getString(R.string.statistics);
				item.action = "STATISTICS";
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		@Override
		public final int getChildLayoutId() {
			// Same theme rule as the fragment layout: "DARK" picks the dark row, anything else the
			// light row.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public final View setupChildView(ListObject item, View view) {
			TextView mTitle = (TextView) view.findViewById(R.id.row_label);
			TextView mSecondaryTitle = (TextView) view.findViewById(R.id.row_value);
			ImageView iconImage = (ImageView) view.findViewById(R.id.icon);

			// The cast holds because initChildren adds only ForumStatItem rows.
			ForumStatItem statItem = (ForumStatItem) item;
			mTitle.setText(statItem.label);
			mSecondaryTitle.setText(statItem.value);
			iconImage.setImageResource(statItem.iconRes);
			// Alpha 200 with RGB (60, 178, 239) tints every icon the same way regardless of theme.
			iconImage.setColorFilter(Color.argb(200, 60, 178, 239)); // Blue

			return view;
		}

		/**
		 * Header that uses a custom layout. It loads imageUrl through Fresco when the URL is set,
		 * hides the icon otherwise, and colours the title by theme.
		 */
		public final class HeaderCard extends CardHeader {

			public String imageUrl;

			/**
			 * Constructor with a custom inner layout
			 * 
			 * @param context
			 *            The {@link Context}
			 */
			public HeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);

			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					// Simple Draweeview
					SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (mSimpleDraweeView != null) {
						if (TextUtils.isEmpty(imageUrl)) {
							mSimpleDraweeView.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets Fresco reuse it when the header
								// is bound again. Autoplay is off, so animated images do not start
								// by themselves.
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
								builder.setAutoPlayAnimations(false);
								mSimpleDraweeView.setController(builder
										.setOldController(mSimpleDraweeView.getController()).build());
							} catch (Exception ex) {
								// A bad URL or a Fresco error is logged, and the title is still
								// set below.
								ErrorLogger.log(ex);
							}
						}
					}

					// Title
					TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
					if (mTitleView != null) {
						mTitleView.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}

		/**
		 * Row data for the forum card. A click opens the activity that matches action, and unknown
		 * actions are ignored.
		 */
		public final class ForumStatItem extends DefaultListObject {

			public String value;
			public String label;
			public String action;
			public int iconRes;

			public ForumStatItem(Card parentCard) {
				super(parentCard);
				// Each row gets its own listener. The clicked item is passed in and cast back to
				// read its action.
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(ListObject item) {
						ForumStatItem statItem = (ForumStatItem) item;
						if (statItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (statItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * Account card whose rows depend on sign-in state. Signed-out users see Sign in, and Sign up
	 * when it is enabled. Signed-in users see Messages and Conversations when permitted, then
	 * Profile and Sign out.
	 */
	public final class AccountCard extends CardWithList {

		private List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(getContext());

			// The username becomes the title, and the avatar URL is copied, only when the user is
			// signed in and has a non-empty name. Otherwise the header shows the generic title and
			// a default avatar. Short-circuiting keeps account.user from being read when the user
			// is signed out.
			if (account.isSignedIn() == false || TextUtils.isEmpty(account.user.username)) {
				header.setTitle(getString(R.string.account));
			} else {
				header.setTitle(account.user.username);
				header.avatarUrl = account.user.avatarUrl;
			}

			return header;
		}

		@Override
		protected final void initCard() {
			setUseEmptyView(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			// Example: signed out with signUpEnabled "1" gives [SIGNIN, SIGNUP]; signed in with
			// canMessage true and canConversation false gives [MESSAGE, PROFILE, SIGNOUT].
			items = new ArrayList<ListObject>();

			// signin
			if (account.isSignedIn() == false) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// signup
			if (account.isSignedIn() == false && account.forum != null && account.forum.signUpEnabled != null
					&& account.forum.signUpEnabled.equals("1")) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			// Message
			if (account.isSignedIn() && account.canMessage()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// Conversation
			if (account.isSignedIn() && account.canConversation()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}

			// profile
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}

			// signout
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}

			return items;
		}

		@Override
		public final int getChildLayoutId() {
			// Row layout follows the same "DARK" theme rule.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		@Override
		public final View setupChildView(ListObject item, View view) {
			TextView mTitle = (TextView) view.findViewById(R.id.row_label);
			TextView mSecondaryTitle = (TextView) view.findViewById(R.id.row_value);
			ImageView iconImage = (ImageView) view.findViewById(R.id.icon);

			// The cast holds because initChildren adds only AccountItem rows.
			AccountItem accountItem = (AccountItem) item;
			mTitle.setText(accountItem.label);
			mSecondaryTitle.setText(accountItem.value);
			iconImage.setImageResource(accountItem.iconRes);
			iconImage.setColorFilter(Color.argb(200, 60, 178, 239)); // Blue

			return view;
		}

		/**
		 * Header that always sets an image: the avatar URL when present, otherwise the default
		 * avatar drawable for the current theme.
		 */
		public final class AccountHeaderCard extends CardHeader {

			public String avatarUrl;

			/**
			 * Constructor with a custom inner layout
			 * 
			 * @param context
			 *            The {@link Context}
			 */
			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);

			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					// Simple Draweeview
					SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (mSimpleDraweeView != null) {
						try {
							// An empty or null avatarUrl selects the bundled default avatar,
							// referenced through a resource URI.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
									builder.setAutoPlayAnimations(false);
									mSimpleDraweeView.setController(builder
											.setOldController(mSimpleDraweeView.getController()).build());
								} else {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
									builder.setAutoPlayAnimations(false);
									mSimpleDraweeView.setController(builder
											.setOldController(mSimpleDraweeView.getController()).build());

								}
							} else {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
								builder.setAutoPlayAnimations(false);
								mSimpleDraweeView.setController(builder
										.setOldController(mSimpleDraweeView.getController()).build());
							}
						} catch (Exception ex) {
							// A Fresco or URI failure is logged and the title is still applied.
							ErrorLogger.log(ex);
						}
					}

					// Title
					TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
					if (mTitleView != null) {
						mTitleView.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

				}
			}
		}

		/**
		 * Row data for the account card. A click dispatches on action, either to an activity or to
		 * the sign-out prompt.
		 */
		public final class AccountItem extends DefaultListObject {

			public String value;
			public String label;
			public String action;
			public int iconRes;

			public AccountItem(Card parentCard) {
				super(parentCard);
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(ListObject item) {
						AccountItem accountItem = (AccountItem) item;
						if (accountItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (accountItem.action.equals("PROFILE")) {
							// Sign-in is checked again at click time before the user's name and id
							// are read for the profile activity.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.username);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (accountItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started through the host activity with
							// request codes 3 and 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (accountItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (accountItem.action.equals("SIGNOUT")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											// Clears the in-memory user and blanks the stored
											// username and password. Then it clears the forum
											// store in the background and refreshes MainActivity;
											// the cast assumes MainActivity is the host.
											account.user = null;
											appContext.credentialStore.setUsername(account, null);
											appContext.credentialStore.setPassword(account, null);

											// ClearAccountTask runs asynchronously, so refresh()
											// is called without waiting for the cache to be
											// cleared.
											new ClearAccountTask().execute();

											((MainActivity) getActivity()).refresh();
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Hides the progress bar when its fade-out ends. A view animation alone does not change
	 * visibility, so without this the bar would show again after fading.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Background sign-out cleanup: clears the forum store's data for the module and drops its
	 * cached forum and user.
	 */
	private final class ClearAccountTask extends BackgroundTask {

		private boolean cleared;

		@Override
		protected final Object doInBackground() {
			// Clear forum cache
			cleared = appContext.forumStore.clear(moduleId);
			// Clear cache
			appContext.forumStore.cachedForum = null;
			appContext.forumStore.cachedUser = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {

		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				// Only checks that the fragment is still attached; nothing else is done after
				// clearing.
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {

		}
	}

}
