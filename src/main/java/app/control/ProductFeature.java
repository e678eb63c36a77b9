/*
 * Each constant pairs a free-tier and a full-tier boolean resource and decides in isActive whether
 * the feature is on now. AccessLevel turns SubscriptionManager's status into NONE, FREE or FULL,
 * and that level reads the matching resource of the feature. Most overrides combine this with
 * ApplicationSettings flags or other service state. isEnabledInResources ignores the subscription
 * and asks only whether either tier's resource is true.
 */
package app.control;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.telteno.ms.accessibility.FsAccessibility;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.parentalcontrol.ParentalControlSettings;

// Product features are dynamically included/excluded
public enum ProductFeature {
	//                   [Free flag]  [Full flag]
	APPLICATION_PRIVACY( R.bool.PrivacyFree, R.bool.PrivacyFull) {
		// Active exactly when the current tier's resource grants it.
		@Override
		public final boolean isActive( final Context context) {
			return AccessLevel.resolveFromSubscription().isAllowed( context, this);
		}
	},

	// Device lost
	FINDER( R.bool.FinderFree, R.bool.FinderFull) {
		@Override
		public final boolean isActive( final Context context) {
			boolean isFeatureActive = false;
			// The URL literal is non-empty, so hasUrlConfig is true and the result reduces to
			// allowed && (Diagnostics.hasFlag() || a non-empty SAFE_ACTIVATION_CODE).
			if( AccessLevel.resolveFromSubscription().isAllowed( context, this)) {
				Diagnostics.trace();
				final boolean hasActivationFlag = Diagnostics.hasFlag() || !TextUtils.isEmpty( ApplicationSettings.getSettings().getString( ApplicationSettings.Key.SAFE_ACTIVATION_CODE));
				final boolean hasUrlConfig = !"https://activation.example/activate/v2/".isEmpty();
				final boolean noUrlOrFlagged = !hasUrlConfig || hasActivationFlag;

				isFeatureActive = noUrlOrFlagged;
			}
			return isFeatureActive;
		}
	},

	// Malware Protection
	ANTI_VIRUS( R.bool.MalwareProtectionFree, R.bool.MalwareProtectionFull) {
		@Override
		public final boolean isActive( final Context context) {
			boolean active = false;
			if( AccessLevel.resolveFromSubscription().isAllowed( context, this)) {     // If subscribed to this feature
				final ApplicationSettingsStore settings = ApplicationSettings.getSettings();
				// Both scan-on-install and scan-on-storage-mounted must be on; either one off
				// keeps the feature inactive even when subscribed.
				if( settings.getSetting( ApplicationSettings.Key.VIRUS_SCAN_UPON_INSTALLATION) && settings.getSetting( ApplicationSettings.Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED))
					active = true;
			}
			return active;
		}
	},

	// Browsing protection
	BROWSING_PROTECTION( R.bool.BrowsingFree, R.bool.BrowsingFull) {
		// The settings flag is checked first, so the subscription lookup is skipped when browsing
		// protection is off.
		@Override
		public final boolean isActive( final Context context) {
			// for web-protection this flag has to be true
			return ApplicationSettings.getSettings().getSetting( ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION) && AccessLevel.resolveFromSubscription().isAllowed( context, this);
		}
	},

	// Banking protection
	BANKING_PROTECTION( R.bool.SecureBrowsingFree, R.bool.SecureBrowsingFull) {
		// Shares ENABLE_BROWSING_PROTECTION with BROWSING_PROTECTION, so turning that off disables
		// both; only the resource ids differ.
		@Override
		public final boolean isActive( final Context context) {
			// Same as web protection
			return ApplicationSettings.getSettings().getSetting( ApplicationSettings.Key.ENABLE_BROWSING_PROTECTION) && AccessLevel.resolveFromSubscription().isAllowed( context, this);
		}
	},

	PARENTAL_CONTROL( R.bool.ChildrensSafetyFree, R.bool.ChildrensSafetyFull) {
		@Override
		public final boolean isActive( final Context context) {
			FsAccessibility.getInstance();
			// True if the user never turned accessibility on, or if the service is running now.
			// Once it has been turned on, stopping the service deactivates this feature.
			final boolean permsOk = !ApplicationSettings.getSettings().getSetting( ApplicationSettings.Key.USER_ENABLED_ACCESSIBILITY_ONCE) || FsAccessibility.isServiceEnabled( context);

			// Values gathered for diagnostics; they are not used further
			final Object[] traceArgs = {
					AccessLevel.resolveFromSubscription().isAllowed( context, this), //
					ParentalControlSettings.getInstance().isParentalControlEnabled(), //
					FSMSPasswordUtility.isPasswordSet(), //
					ChildPolicy.getInstance().isEnabled(), //
					permsOk};

			boolean active = false;
			// All four conditions must hold: tier allowed, parental control enabled, ChildPolicy
			// enabled and permsOk.
			if( AccessLevel.resolveFromSubscription().isAllowed( context, this) && ParentalControlSettings.getInstance().isParentalControlEnabled() && ChildPolicy.getInstance().isEnabled() && permsOk) {
				active = true;
			}

			Diagnostics.trace();
			boolean showAuth = false;
			// The URL literal is non-empty, so the sign-in flag decides. When not signed in, a set
			// password is also required; when signed in, active alone decides.
			if( "https://%1$s.gateway.example/cosmos/client-api/v3/clients/me/products/safe".isEmpty() //
					|| !ApplicationSettings.getSettings().getSetting( ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING).booleanValue()) { // DigiParenting service not configured
				showAuth = active && FSMSPasswordUtility.isPasswordSet();
			} else {
				showAuth = active;
			}

			return showAuth;
		}
	},

	YOUNITED( R.bool.YouniteFree, R.bool.YouniteFull) {
		@Override
		public final boolean isActive( final Context context) {
			return AccessLevel.resolveFromSubscription().isAllowed( context, this);
		}
	};

	// Product Logic

	public enum AccessLevel {
		NONE {
			@Override
			public final boolean isAllowed( final Context context, final ProductFeature productFeature) {
				return false;
			}
		},

		FREE {
			@Override
			public final boolean isAllowed( final Context context, final ProductFeature productFeature) {
				// Reads the first constructor argument, which the constant table fills with the
				// Free flag.
				return context.getResources().getBoolean( productFeature.primaryResId);
			}
		},

		/**
		 * Reads the second constructor argument, the Full flag.
		 */
		FULL {
			@Override
			public final boolean isAllowed( final Context context, final ProductFeature productFeature) {
				return context.getResources().getBoolean( productFeature.secondaryResId);
			}
		};

		public abstract boolean isAllowed( Context mContext, ProductFeature productFeature);

		public static AccessLevel resolveFromSubscription() {
			final SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
			AccessLevel accessLevel;
			// Trial, Valid, Subscribed and Resigned all grant FULL. A status with no case here
			// throws, so a new status value needs a case.
			switch( subscriptionManager.getStatus()) {
				case Trial:
				case Valid:
				case Subscribed:
				case Resigned:
					accessLevel = AccessLevel.FULL;
					break;
				case Free:
					accessLevel = AccessLevel.FREE;
					break;
				case Expired:
					Diagnostics.trace();
					accessLevel = AccessLevel.NONE;
					break;
				case Undefined:
					accessLevel = AccessLevel.NONE;
					break;
				default:
					throw new IllegalStateException( "Unknown subscription status");
			}
			return accessLevel;
		}
	}

	/**
	 * Set from the first constructor argument and read by FREE; the constants pass the free-tier
	 * flag.
	 */
	public final int primaryResId;
	/**
	 * Set from the second constructor argument and read by FULL; the constants pass the full-tier
	 * flag.
	 */
	public final int secondaryResId;

	ProductFeature( final int primaryResId, final int secondaryResId) {
		this.primaryResId = primaryResId;
		this.secondaryResId = secondaryResId;
	}

	public abstract boolean isActive( Context context);

	/**
	 * True if either tier could offer the feature. For example, free false and full true gives
	 * true, even with an expired subscription.
	 */
	public final boolean isEnabledInResources( final Context context) {
		final Resources resources = context.getResources();
		return resources.getBoolean( primaryResId) || resources.getBoolean( secondaryResId);
	}
}
