/*
 * Re-exports resource ids from the generated R class as constants, grouped by the screens that use
 * them. The class can't be instantiated. Each field is a plain copy of an R.id value, so code and
 * layouts stay tied to the resource names on the right.
 */
package views;

import com.my_messenger.R;

/** View ids under the names the code uses: each is the R.id value. */
public final class ViewIds {
    /**
     * Each field reads an R.id value directly, so an id missing from the layouts fails the build
     * here rather than at a findViewById call.
     */
    public static final int useMapSwitch = R.id.useMapSwitch;
    public static final int placesList = R.id.placesList;
    public static final int locationFab = R.id.locationFab;
    public static final int currentLocationButton = R.id.currentLocationButton;
    public static final int placeName = R.id.placeName;
    public static final int placeAddress = R.id.placeAddress;
    public static final int placeIcon = R.id.placeIcon;

    public static final int unlockButton = R.id.unlockButton;
    public static final int updateButton = R.id.updateButton;

    public static final int detailsPhoto = R.id.detailsPhoto;
    public static final int detailsName = R.id.detailsName;
    public static final int detailsPhone = R.id.detailsPhone;
    public static final int detailsList = R.id.detailsList;

    public static final int chatToolbar = R.id.chatToolbar;
    public static final int messagesList = R.id.messagesList;
    public static final int messageBox = R.id.messageBox;
    public static final int sendButton = R.id.sendButton;

    // sign-in, policy, intro and first-run setup
    public static final int progressbar = R.id.progressbar;
    public static final int cp = R.id.cp;
    public static final int phone_et = R.id.phone_et;
    public static final int policy_cb = R.id.policy_cb;
    public static final int submit_btn = R.id.submit_btn;
    public static final int otpInput = R.id.otpInput;
    public static final int otpSentToText = R.id.otpSentToText;
    public static final int btnAgree = R.id.btnAgree;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvContent = R.id.tvContent;
    public static final int ivBack = R.id.ivBack;
    public static final int backButton = R.id.backButton;
    public static final int usernameInput = R.id.usernameInput;
    public static final int submitButton = R.id.submitButton;
    public static final int setupProfileImage = R.id.setupProfileImage;
    public static final int syncCheck = R.id.syncCheck;
    public static final int progressBar = R.id.progressBar;

    // settings: the rows are the ids the settings screen's clicks are told apart by
    public static final int nameText = R.id.nameText;
    public static final int statusText = R.id.statusText;
    public static final int profileImage = R.id.profileImage;
    /**
     * From here on the constant names differ from the resource names (profileLayout reads
     * R.id.tv_profile), so a search for one name won't find the other.
     */
    public static final int profileLayout = R.id.tv_profile;
    public static final int tvChat = R.id.tv_chat;
    public static final int tvNotifications = R.id.tv_notifications;
    public static final int tvSecurity = R.id.tv_security;
    public static final int tvAbout = R.id.tv_about;
    public static final int tvFaq = R.id.tv_faq;
    public static final int tvPrivacyPolicy = R.id.tv_privacy_policy;
    public static final int tvTerms = R.id.tv_terms;
    public static final int tvLogout = R.id.tv_logout;
    public static final int recyclerView = R.id.recyclerView;

    private ViewIds() {
    }
}
