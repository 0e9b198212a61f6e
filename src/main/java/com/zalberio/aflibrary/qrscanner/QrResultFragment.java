/*
 * Runs a barcode scan as soon as its view exists and turns the result into an action.
 * onActivityResult sorts the scan: a QR URL is opened in a viewer, a vCard or plain text is shown
 * in a child fragment, and QR JSON is parsed into a model object. handleScannedData dispatches
 * that object by type, opening the matching detail screen and finishing the host activity.
 * Encrypted payloads go through CryptoApi and come back into the same dispatch. A LibraryBookIssue
 * in the arguments switches to a picking mode, where a scanned library book or member is returned
 * to the caller as the activity result instead of being opened.
 */
package com.zalberio.aflibrary.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.book.BookDetailFragment;
import com.zalberio.aflibrary.crypto.api.CryptoApi;
import com.zalberio.aflibrary.crypto.models.Crypto;
import com.zalberio.aflibrary.event.models.Stall;
import com.zalberio.aflibrary.util.JsonParsers;
import com.zalberio.aflibrary.library.LibraryDetailFragment;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.book.BookRequestHostFragment;
import com.zalberio.aflibrary.library.members.LibraryMemberApi;
import com.zalberio.aflibrary.library.members2.LibraryMemberFragment;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.profile.ProfileFragment;
import com.zalberio.aflibrary.session.LibrarySession;
import com.zalberio.aflibrary.stall.StallDetailFragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QrResultFragment extends Fragment {
    public QrResultFragment() {
    }
    private Library library;
    /**
     * Set from the arguments in onCreate. Non-null means the scan is picking a book or member for
     * an issue; null means scanned objects are opened as screens.
     */
    private LibraryBookIssue libraryBookIssue;
    /**
     * launchScanner ignores the clicked view, which is why onViewCreated can invoke this listener
     * with null.
     */
    private final View.OnClickListener scanClickListener = view -> launchScanner(this, view);

    /**
     * Receives the decrypted text of a Crypto payload, parses it as JSON and feeds the result back
     * into handleScannedData, so the decrypted object is dispatched like a direct scan.
     * String.valueOf turns a null result into the text "null" before parsing.
     */
    private final DataCallback<String> resultListener = new DataCallback<String>() {
        @Override // com.zalberio.afcommonlibrary.callbacks.DataCallback
        public void onDataResponse(@Nullable String t, @Nullable String str) {
            Object parsed = JsonParsers.instance.fromJson(String.valueOf(t));
            onScannedObject(QrResultFragment.this, parsed);
        }

        @Override // com.zalberio.afcommonlibrary.callbacks.DataCallback
        public void onError(@Nullable ErrorResponse errorResponse) {
            // On error the message is shown and the host activity closes, which ends the scan
            // flow.
            FragmentExtensionsKt.showErrorToast(QrResultFragment.this, errorResponse);
            Activity activity = QrResultFragment.this.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    };


    /**
     * These static methods forward to private members, and the anonymous callbacks below reach
     * them through an explicit fragment reference.
     */
    public static final void onMemberPicked(final QrResultFragment qrResultFragment, final LibraryMember libraryMember) {
        qrResultFragment.registerMember(libraryMember);
    }

    public static final LibraryBookIssue getBookIssue(final QrResultFragment qrResultFragment) {
        return qrResultFragment.libraryBookIssue;
    }

    public static final void showMembershipScreen(final QrResultFragment qrResultFragment, final LibraryMember libraryMember) {
        qrResultFragment.openMembershipForm(libraryMember);
    }

    public static final void onScannedObject(final QrResultFragment qrResultFragment, final Object object) {
        qrResultFragment.handleScannedData(object);
    }

    /**
     * Reloads the member from the server by library id and member id. With no book issue it then
     * opens the membership form; during a book issue it returns the member as RESULT_OK (-1) and
     * closes the activity.
     */
    private final void registerMember(LibraryMember libraryMember) {
        new LibraryMemberApi(getActivity()).getMember(libraryMember.getLibrary_id(), libraryMember.getId(), new DataCallback<LibraryMember>() {
            @Override // com.zalberio.afcommonlibrary.callbacks.DataCallback
            public void onDataResponse(@Nullable LibraryMember libraryMember, @Nullable String str) {
                if (getBookIssue((QrResultFragment) QrResultFragment.this) == null) {
                    showMembershipScreen((QrResultFragment) QrResultFragment.this, libraryMember);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(LibraryMember.class.getName(), libraryMember);
                Activity activity = QrResultFragment.this.getActivity();
                if (activity != null) {
                    activity.setResult(-1, intent);
                }
                Activity activity2 = QrResultFragment.this.getActivity();
                if (activity2 != null) {
                    activity2.finish();
                }
                FragmentExtensionsKt.hideKeyboard(QrResultFragment.this);
            }

            @Override // com.zalberio.afcommonlibrary.callbacks.DataCallback
            public void onError(@Nullable ErrorResponse errorResponse) {
                FragmentExtensionsKt.showErrorToast(QrResultFragment.this, errorResponse);
                Activity activity = QrResultFragment.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Passes three values to LibraryMemberFragment: the session's library, the session user's own
     * membership under "LIBRARY_MY_MEMBERSHIP", and the scanned member. It then finishes the
     * scanner activity.
     */
    private final void openMembershipForm(LibraryMember libraryMember) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Library.class.getName(), LibrarySession.Companion.getLibrary());
        bundle.putSerializable("LIBRARY_MY_MEMBERSHIP", LibrarySession.Companion.getMember());
        bundle.putSerializable(LibraryMember.class.getName(), libraryMember);
        CommonActivity.launcher.launch(getActivity(), LibraryMemberFragment.class, bundle, 0, R.string.library_member, true);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Dispatches a parsed scan by its runtime type. Book, Stall, Library and User (outside an
     * issue) open their screen and fall through to the shared finish at the end. Crypto,
     * LibraryBook, LibraryMember and the in-issue User branch return early and handle the activity
     * themselves. Any other object, including null, only finishes the activity.
     */
    private final void handleScannedData(Object obj) {
        Bundle bundle = new Bundle();
        Activity activity;
        if (obj instanceof Crypto) {
            // Decryption is asynchronous, and the activity stays open until resultListener handles
            // the reply.
            new CryptoApi(getActivity()).decrypt((Crypto) obj, resultListener);
            return;
        } else if (obj instanceof Book) {
            bundle.putSerializable(Book.class.getName(), (Serializable) obj);
            CommonActivity.launcher.launch(getActivity(), BookDetailFragment.class, bundle, 0, R.string.book, true);
            activity = getActivity();
            if (activity == null) {
                return;
            }
        } else if (obj instanceof Stall) {
            bundle.putSerializable(Stall.class.getName(), (Serializable) obj);
            CommonActivity.launcher.launch(getActivity(), StallDetailFragment.class, bundle, 0, R.string.stall, true);
            activity = getActivity();
            if (activity == null) {
                return;
            }
        } else if (obj instanceof User) {
            // During a book issue a scanned user is not opened as a profile; instead a
            // TextFragment replaces the container and the activity stays open.
            if (this.libraryBookIssue != null) {
                showFragment(TextFragment.Companion.newInstance(obj instanceof String ? (String) obj : null));
                FragmentExtensionsKt.hideKeyboard(this);
                return;
            }
            bundle.putSerializable(User.class.getName(), (Serializable) obj);
            CommonActivity.launcher.launch(getActivity(), ProfileFragment.class, bundle, 89, R.string.profile, true);
            activity = getActivity();
            if (activity == null) {
                return;
            }
        } else if (obj instanceof Library) {
            bundle.putSerializable(Library.class.getName(), (Serializable) obj);
            CommonActivity.launcher.launch(getActivity(), LibraryDetailFragment.class, bundle, 0, R.string.library, true);
            activity = getActivity();
            if (activity == null) {
                return;
            }
        } else if (obj instanceof LibraryBook) {
            // Outside an issue, the book opens in the request screen. During an issue it is handed
            // back to the caller as RESULT_OK (-1), stored under its class name.
            if (this.libraryBookIssue == null) {
                openLibraryBook((LibraryBook) obj);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(LibraryBook.class.getName(), (Serializable) obj);
            Activity resultActivity = getActivity();
            if (resultActivity != null) {
                resultActivity.setResult(-1, intent);
            }
            Activity finishingActivity = getActivity();
            if (finishingActivity != null) {
                finishingActivity.finish();
            }
            FragmentExtensionsKt.hideKeyboard(this);
            return;
        } else if (obj instanceof LibraryMember) {
            // If the signed-in user's session membership is for the same library as the scanned
            // card, the card's member is loaded directly. Intrinsics.areEqual is null-safe, so two
            // null library ids also count as a match.
            LibrarySession.CompanionObject companion = LibrarySession.Companion;
            if (companion.getMember() != null) {
                LibraryMember member = companion.getMember();
                if (Intrinsics.areEqual(member == null ? null : member.getLibrary_id(), ((LibraryMember) obj).getLibrary_id())) {
                    registerMember((LibraryMember) obj);
                    return;
                }
            }
            // Otherwise the user's own membership in the scanned library is fetched first. The
            // scanned member is registered only when that membership exists; a null result just
            // closes the activity.
            new LibraryMemberApi(getActivity()).fetchMyMembership(((LibraryMember) obj).getLibrary_id(), new DataCallback<LibraryMember>() {
                @Override // com.zalberio.afcommonlibrary.callbacks.DataCallback
                public void onDataResponse(@Nullable LibraryMember libraryMember, @Nullable String str) {
                    if (libraryMember != null) {
                        // The lookup happens only if the user has a membership there; it finishes
                        // the activity itself once the member is returned or shown.
                        QrResultFragment.onMemberPicked(QrResultFragment.this, (LibraryMember) obj);
                        return;
                    }
                    Activity activity = QrResultFragment.this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }

                @Override // com.zalberio.afcommonlibrary.callbacks.DataCallback
                public void onError(@Nullable ErrorResponse errorResponse) {
                    FragmentExtensionsKt.showErrorToast(QrResultFragment.this, errorResponse);
                    Activity activity = QrResultFragment.this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            return;
        } else {
            activity = getActivity();
            if (activity == null) {
                return;
            }
        }
        // Shared exit for the branches that launched a screen or did not recognize the object.
        activity.finish();
    }

    /**
     * Builds the scan intent for this fragment, so the result arrives in this fragment's
     * onActivityResult. It uses CaptureActivityAnyOrientation as the capture screen, with beep and
     * barcode-image capture on and orientation locked.
     */
    private static final void launchScanner(final QrResultFragment qrResultFragment, final View view) {
        Intrinsics.checkNotNullParameter(qrResultFragment, "this$0");
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(qrResultFragment);
        integrator.setPrompt("Scan");
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(CaptureActivityAnyOrientation.class);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.initiateScan();
    }

    /**
     * Opens BookRequestHostFragment for the scanned library book and finishes the scanner
     * activity.
     */
    private final void openLibraryBook(LibraryBook libraryBook) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(LibraryBook.class.getName(), libraryBook);
        CommonActivity.launcher.launch(getActivity(), BookRequestHostFragment.class, bundle, 0, R.string.book, true);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Replaces whatever is in the container view with the given fragment; a null fragment skips
     * the transaction and is returned as null.
     */
    private final Fragment showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
        return fragment;
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult yields null for request codes that are not the scanner's, and then
        // nothing happens here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // QR contents are tried in order: first as a valid URL, then as a vCard, then as JSON
            // for a known object, and finally as plain text.
            if (Intrinsics.areEqual(result.getFormatName(), CodeType.QR_CODE.name()) && result.getContents() != null) {
                String contents = result.getContents();
                if (URLUtil.isValidUrl(contents)) {
                    Uri parse = Uri.parse(contents);
                    // The URL opens with an ACTION_VIEW intent in whichever app handles it, and
                    // the scanner activity closes.
                    startActivity(new Intent("android.intent.action.VIEW", parse));
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }
                // first() gives null when the text holds no vCard, which moves on to the JSON
                // attempt.
                VCard card = Ezvcard.parse(result.getContents()).first();
                if (card != null) {
                    showFragment(VCardFragment.Companion.newInstance(card));
                    return;
                }
                // Contents that are not a known object are shown as plain text.
                Object scanned;
                try {
                    // Parse failures are printed and treated as no object, which falls through to
                    // the text view.
                    scanned = JsonParsers.instance.fromJson(contents);
                } catch (IllegalArgumentException e2) {
                    e2.printStackTrace();
                    scanned = null;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    scanned = null;
                } catch (Throwable th) {
                    showFragment(TextFragment.Companion.newInstance(contents));
                    throw th;
                }
                if (scanned != null) {
                    handleScannedData(scanned);
                    return;
                }
                showFragment(TextFragment.Companion.newInstance(contents));
            } else if (!Intrinsics.areEqual(result.getFormatName(), CodeType.EAN_13.name()) || result.getContents() == null) {
                Activity rtnActivity = getActivity();
                if (rtnActivity == null) {
                    return;
                }
                rtnActivity.finish();
            } else {
                showFragment(TextFragment.Companion.newInstance(result.getContents()));
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // setHasOptionsMenu(true) is passed before the arguments are read.
        setHasOptionsMenu(true);
        Bundle arguments = LibraryArgs.companion.getLibraryArguments(this);
        Serializable serializable = arguments.getSerializable(Library.class.getName());
        // Both arguments are optional; a missing or wrongly typed value leaves its field null.
        this.library = (Library) (serializable instanceof Library ? serializable : (Library) null);
        Serializable serializable2 = arguments.getSerializable(LibraryBookIssue.class.getName());
        this.libraryBookIssue = (LibraryBookIssue) (serializable2 instanceof LibraryBookIssue ? serializable2 : (LibraryBookIssue) null);
    }

    @Override // androidx.fragment.app.Fragment
    @NotNull
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // The layout must contain R.id.container, the view that showFragment replaces.
        return layoutInflater.inflate(R.layout.fragment_qr_scanner, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Starts the scanner straight away each time the view is created, without waiting for a
        // click.
        this.scanClickListener.onClick(null);
    }
}
