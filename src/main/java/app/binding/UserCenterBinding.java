/*
 * Holds the views of the user_center layout, whose root is a ScrollView. bind checks thirty ids in
 * a fixed order and binds the included content_scroll subtree through that layout's own binding
 * class. It then passes everything to the constructor and throws a NullPointerException naming the
 * first missing id. The constructor fills sixteen further fields with plain findViewById calls on
 * the root, and these get no missing-view check. Calling the constructor directly therefore also
 * runs those sixteen lookups on the supplied root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.netease.buff.R;

import com.netease.buff.notification.view.NotificationNewIndicatorView;
import com.netease.buff.userCenter.account.ui.AvatarView;
import com.netease.buff.userCenter.account.ui.UserBadgeView;
import com.netease.buff.databinding.IncludedBinding;

public final class UserCenterBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final NotificationNewIndicatorView notificationBadge;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final TextView nameText;

  /**
   * statsLayout is filled from the generic id content, not from a stats id.
   */
  @NonNull
  public final LinearLayout statsLayout;

  @NonNull
  public final ImageView levelIcon;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final View headerDivider;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final NotificationNewIndicatorView inboxBadge;

  @NonNull
  public final View firstGuide;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final LinearLayout actionLayout;

  @NonNull
  public final View secondGuide;

  @NonNull
  public final ImageView walletIcon;

  @NonNull
  public final View actionDivider;

  @NonNull
  public final UserBadgeView userBadgeView;

  @NonNull
  public final TextView followText;

  @NonNull
  public final TextView fansText;

  @NonNull
  public final ImageView bannerIcon;

  /**
   * bind fills scrollRoot with the root itself, so it is the same object as rootView.
   */
  @NonNull
  public final ScrollView scrollRoot;

  /**
   * contentScroll is a nested binding for an included layout, not a view. Views of that subtree
   * are reached through it, and its root view is the one found under content_scroll.
   */
  @NonNull
  public final IncludedBinding contentScroll;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final NotificationNewIndicatorView messageBadge;

  @NonNull
  public final View statusBarTint;

  @NonNull
  public final View tabView;

  @NonNull
  public final ImageView trailIcon;

  @NonNull
  public final NotificationNewIndicatorView orderBadge;

  @NonNull
  public final View tipGuide;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final TextView footerText;

  /** The views of the user centre page, found under the root (within {@link #container}). */
  @NonNull
  public final LinearLayout container;

  /**
   * avatar comes from the id avatar and avatarView from avatar_view. They are separate lookups of
   * separate ids.
   */
  @NonNull
  public final AvatarView avatar;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final View userAccountEntry;

  @NonNull
  public final View plusContainer;

  @NonNull
  public final View plusMemberClickableArea;

  @NonNull
  public final ImageView plusMemberIcon;

  @NonNull
  public final ImageView plusEntrySign;

  @NonNull
  public final TextView pointsView;

  @NonNull
  public final TextView bookmarks;

  @NonNull
  public final TextView wallet;

  @NonNull
  public final View messenger;

  @NonNull
  public final View settings;

  /**
   * settingsBadge is read from settings_badge by findViewById in the constructor. inboxBadge,
   * messageBadge, orderBadge and notificationBadge are checked in bind.
   */
  @NonNull
  public final NotificationNewIndicatorView settingsBadge;

  @NonNull
  public final View theme;

  @NonNull
  public final View qrScan;

  /**
   * The constructor takes the thirty-one checked results plus the root and stores them unchanged.
   * It then reads sixteen more fields from rootView itself, so those depend on the tree under the
   * root at construction time.
   */
  public UserCenterBinding(@NonNull ScrollView rootView,
      @NonNull NotificationNewIndicatorView notificationBadge, @NonNull AvatarView avatarView,
      @NonNull TextView nameText, @NonNull LinearLayout statsLayout, @NonNull ImageView levelIcon,
      @NonNull ConstraintLayout headerLayout, @NonNull ConstraintLayout footerLayout,
      @NonNull View headerDivider, @NonNull ImageView settingsIcon,
      @NonNull NotificationNewIndicatorView inboxBadge, @NonNull View firstGuide,
      @NonNull TextView balanceText, @NonNull LinearLayout actionLayout,
      @NonNull View secondGuide, @NonNull ImageView walletIcon, @NonNull View actionDivider,
      @NonNull UserBadgeView userBadgeView, @NonNull TextView followText,
      @NonNull TextView fansText, @NonNull ImageView bannerIcon, @NonNull ScrollView scrollRoot,
      @NonNull IncludedBinding contentScroll, @NonNull ImageView shareIcon,
      @NonNull NotificationNewIndicatorView messageBadge, @NonNull View statusBarTint,
      @NonNull View tabView, @NonNull ImageView trailIcon,
      @NonNull NotificationNewIndicatorView orderBadge, @NonNull View tipGuide,
      @NonNull View bottomDivider, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.notificationBadge = notificationBadge;
    this.avatarView = avatarView;
    this.nameText = nameText;
    this.statsLayout = statsLayout;
    this.levelIcon = levelIcon;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.headerDivider = headerDivider;
    this.settingsIcon = settingsIcon;
    this.inboxBadge = inboxBadge;
    this.firstGuide = firstGuide;
    this.balanceText = balanceText;
    this.actionLayout = actionLayout;
    this.secondGuide = secondGuide;
    this.walletIcon = walletIcon;
    this.actionDivider = actionDivider;
    this.userBadgeView = userBadgeView;
    this.followText = followText;
    this.fansText = fansText;
    this.bannerIcon = bannerIcon;
    this.scrollRoot = scrollRoot;
    this.contentScroll = contentScroll;
    this.shareIcon = shareIcon;
    this.messageBadge = messageBadge;
    this.statusBarTint = statusBarTint;
    this.tabView = tabView;
    this.trailIcon = trailIcon;
    this.orderBadge = orderBadge;
    this.tipGuide = tipGuide;
    this.bottomDivider = bottomDivider;
    this.footerText = footerText;
    // Unlike the parameters above, the next sixteen assignments are not checked. findViewById
    // searches the root and its descendants and returns null when no view has the id, and the
    // value is stored as it is. container is a LinearLayout, so the view found under
    // R.id.container must be one for the assignment to succeed.
    this.container = rootView.findViewById(R.id.container);
    this.avatar = rootView.findViewById(R.id.avatar);
    this.nickname = rootView.findViewById(R.id.nickname);
    this.userAccountEntry = rootView.findViewById(R.id.user_account_entry);
    this.plusContainer = rootView.findViewById(R.id.plus_container);
    this.plusMemberClickableArea = rootView.findViewById(R.id.plus_member_clickable_area);
    // Assigning a findViewById result to an ImageView field is an unchecked generic cast. A view
    // of another class under plus_member_icon throws a ClassCastException here, inside the
    // constructor.
    this.plusMemberIcon = rootView.findViewById(R.id.plus_member_icon);
    this.plusEntrySign = rootView.findViewById(R.id.plus_entry_sign);
    // pointsView, bookmarks and wallet are TextView fields, so the views under those ids must be
    // TextViews or the constructor throws.
    this.pointsView = rootView.findViewById(R.id.points_view);
    this.bookmarks = rootView.findViewById(R.id.bookmarks);
    this.wallet = rootView.findViewById(R.id.wallet);
    this.messenger = rootView.findViewById(R.id.messenger);
    this.settings = rootView.findViewById(R.id.settings);
    this.settingsBadge = rootView.findViewById(R.id.settings_badge);
    this.theme = rootView.findViewById(R.id.theme);
    this.qrScan = rootView.findViewById(R.id.qr_scan);
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater only uses parent for layout params. addView below needs a
    // non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.user_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserCenterBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    // The thirty lookups run in field order, so the error names only the earliest missing id. For
    // example, if both level_icon and footer_text are absent, only level_icon is reported.
    missingId: {
      id = R.id.notification_badge;
      NotificationNewIndicatorView notificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (notificationBadge == null) {
        break missingId;
      }

      id = R.id.avatar_view;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.content;
      // The id content is typed here as a LinearLayout. The view under that id in user_center must
      // be one, or the generic assignment throws a ClassCastException instead of a missing-view
      // error.
      LinearLayout statsLayout = ViewBindings.findChildViewById(rootView, id);
      if (statsLayout == null) {
        break missingId;
      }

      id = R.id.level_icon;
      ImageView levelIcon = ViewBindings.findChildViewById(rootView, id);
      if (levelIcon == null) {
        break missingId;
      }

      id = R.id.header_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.header_divider;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.inbox_badge;
      NotificationNewIndicatorView inboxBadge = ViewBindings.findChildViewById(rootView, id);
      if (inboxBadge == null) {
        break missingId;
      }

      id = R.id.first_guide;
      View firstGuide = ViewBindings.findChildViewById(rootView, id);
      if (firstGuide == null) {
        break missingId;
      }

      id = R.id.balance_text;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.action_layout;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.second_guide;
      View secondGuide = ViewBindings.findChildViewById(rootView, id);
      if (secondGuide == null) {
        break missingId;
      }

      id = R.id.wallet_icon;
      ImageView walletIcon = ViewBindings.findChildViewById(rootView, id);
      if (walletIcon == null) {
        break missingId;
      }

      id = R.id.action_divider;
      View actionDivider = ViewBindings.findChildViewById(rootView, id);
      if (actionDivider == null) {
        break missingId;
      }

      id = R.id.user_badge_view;
      UserBadgeView userBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (userBadgeView == null) {
        break missingId;
      }

      id = R.id.follow_text;
      TextView followText = ViewBindings.findChildViewById(rootView, id);
      if (followText == null) {
        break missingId;
      }

      id = R.id.fans_text;
      TextView fansText = ViewBindings.findChildViewById(rootView, id);
      if (fansText == null) {
        break missingId;
      }

      id = R.id.banner_icon;
      ImageView bannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (bannerIcon == null) {
        break missingId;
      }

      // The root is cast after the first twenty lookups. A root that is not a ScrollView passes
      // those checks and then fails here with a ClassCastException, before content_scroll is
      // looked up.
      ScrollView scrollRoot = (ScrollView) rootView;

      id = R.id.content_scroll;
      // The included layout is found as a plain View, because its own binding, not this class,
      // decides how its children are typed.
      View contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }
      // The nested binding is built before the remaining lookups, so a failure inside it comes
      // before any report of a missing share_icon or later id. The constructor receives this
      // binding object in place of the view.
      IncludedBinding binding_contentScroll = IncludedBinding.bind(contentScroll);

      id = R.id.share_icon;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.message_badge;
      NotificationNewIndicatorView messageBadge = ViewBindings.findChildViewById(rootView, id);
      if (messageBadge == null) {
        break missingId;
      }

      id = R.id.status_bar_tint;
      View statusBarTint = ViewBindings.findChildViewById(rootView, id);
      if (statusBarTint == null) {
        break missingId;
      }

      id = R.id.tab_view;
      View tabView = ViewBindings.findChildViewById(rootView, id);
      if (tabView == null) {
        break missingId;
      }

      id = R.id.trail_icon;
      ImageView trailIcon = ViewBindings.findChildViewById(rootView, id);
      if (trailIcon == null) {
        break missingId;
      }

      id = R.id.order_badge;
      NotificationNewIndicatorView orderBadge = ViewBindings.findChildViewById(rootView, id);
      if (orderBadge == null) {
        break missingId;
      }

      id = R.id.tip_guide;
      View tipGuide = ViewBindings.findChildViewById(rootView, id);
      if (tipGuide == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so rootView and scrollRoot end up as the
      // same object.
      return new UserCenterBinding((ScrollView) rootView, notificationBadge, avatarView, nameText,
          statsLayout, levelIcon, headerLayout, footerLayout, headerDivider, settingsIcon,
          inboxBadge, firstGuide, balanceText, actionLayout, secondGuide, walletIcon, actionDivider,
          userBadgeView, followText, fansText, bannerIcon, scrollRoot, binding_contentScroll,
          shareIcon, messageBadge, statusBarTint, tabView, trailIcon, orderBadge, tipGuide,
          bottomDivider, footerText);
    }
    // This is reached only through a break, with id set to the lookup that returned null.
    // content_scroll counts here like any other id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
