/*
 * Puts a one-time notice about speed-camera data at the top of the map activity's content frame,
 * driven by the shared PollTimer state. Mode 0 shows it at most once per app version code, which
 * it records under shown_version in the map_camera_notice preferences. If the content frame is not
 * laid out yet, it re-posts a fresh mode-0 instance on the next animation frame. After adding the
 * card it dims the content through DimOverlayManager, saves the version and schedules a mode-1
 * instance 20 seconds later. Any mode other than 0 calls noticeState.poll. The close and contact
 * buttons use MessageDialogClickListener modes 0 and 1.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cronet.PollTimer;

/** Информационният popup за статуса на камерите се показва само веднъж за всяка версия. */
    public final class CameraNoticePresenter implements Runnable {
        /**
         * 0 builds and shows the notice; any other value polls the shared state.
         */
        public final int mode;
        /**
         * Shared with the click listeners and the delayed follow-up. It supplies the activity,
         * handler, dp and createText helpers, and the notice slot that marks a card as on screen.
         */
        public final PollTimer noticeState;

        public CameraNoticePresenter(PollTimer noticeState, int mode) {
            this.mode = mode;
            this.noticeState = noticeState;
        }

        @Override
        public final void run() {
            switch (mode) {
                case 0: {
                    // Nothing is built once the timer is stopped or before it reports ready.
                    if (noticeState.stopped || !noticeState.ready) return;
                    final Map host = (Map) noticeState.activity;
                    // A non-null notice means a card is already attached, which prevents
                    // duplicates.
                    if (host.isFinishing() || host.isDestroyed() || (FixedHeightScrollView) noticeState.notice != null) return;

                    final long currentVersion;
                    try {
                        PackageInfo packageInfo = host.getPackageManager().getPackageInfo(host.getPackageName(), 0);
                        // API 28 and above reads the long version code; older versions read the
                        // int versionCode.
                        currentVersion = Build.VERSION.SDK_INT >= 28
                                ? packageInfo.getLongVersionCode()
                                : packageInfo.versionCode;
                    } catch (Exception versionProblem) {
                        // If the version cannot be read, the notice is skipped silently for this
                        // run.
                        return;
                    }

                    SharedPreferences prefs = host.getSharedPreferences("map_camera_notice", Context.MODE_PRIVATE);
                    long shownVersion = prefs.getLong("shown_version", -1L);
                    // A version of zero or below never shows the card. Equality with the stored
                    // value means it was already shown; a missing key reads as -1.
                    if (currentVersion <= 0 || currentVersion == shownVersion) return;

                    FrameLayout content = (FrameLayout) host.findViewById(android.R.id.content);
                    if (content == null || !content.isAttachedToWindow()) return;
                    // A zero height means the frame is not laid out yet. The max height below
                    // needs the real height, so the work is retried one frame later.
                    if (content.getHeight() == 0) {
                        content.postOnAnimation(new CameraNoticePresenter(noticeState, 0));
                        return;
                    }

                    boolean english = LocaleHelper.isEnglish(host);
                    Typeface bodyFont = Typeface.createFromAsset(host.getAssets(), "montserrat_semibold.ttf");

                    LinearLayout notice = new LinearLayout(host);
                    notice.setOrientation(LinearLayout.VERTICAL);
                    notice.setPadding(noticeState.dp(16), noticeState.dp(12), noticeState.dp(16), noticeState.dp(12));
                    // Being clickable makes the card consume taps, so they do not reach views
                    // beneath it in the content frame.
                    notice.setClickable(true);
                    GradientDrawable card = new GradientDrawable();
                    card.setColor(0xF5101820);
                    card.setCornerRadius(noticeState.dp(16));
                    card.setStroke(noticeState.dp(2), 0xFFD4B328);
                    notice.setBackground(card);

                    LinearLayout header = new LinearLayout(host);
                    header.setGravity(Gravity.CENTER_VERTICAL);
                    TextView title = noticeState.createText(english
                            ? "FIXED SPEED CAMERAS"
                            : "СТАЦИОНАРНИ РАДАРИ",
                            17, bodyFont);
                    // Width 0 with weight 1 lets the title fill the row beside the fixed 48 dp
                    // close button.
                    header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                    Button close = new Button(host);
                    close.setText("×");
                    close.setTextSize(24);
                    close.setTextColor(0xFFFFFFFF);
                    close.setBackgroundColor(Color.TRANSPARENT);
                    close.setPadding(0, 0, 0, 0);
                    close.setContentDescription(english ? "Close notice" : "Затвори банера");
                    close.setOnClickListener(new MessageDialogClickListener(noticeState, 0));
                    header.addView(close, new LinearLayout.LayoutParams(noticeState.dp(48), noticeState.dp(48)));
                    notice.addView(header);

                    String bodyText = english
                            ? "Camera status reflects the data available in Navora. A camera that is not marked active may still be operating.\n\nIf you know of an operating camera that is not marked active, please contact us."
                            : "Статусът на камерите е според наличните данни в Navora. Камера, която не е отбелязана като активна, също може да работи.\n\nАко знаете за работеща камера, която не е отбелязана като активна, свържете се с нас.";
                    TextView body = noticeState.createText(bodyText, 16, bodyFont);
                    body.setLineSpacing(noticeState.dp(2), 1f);
                    notice.addView(body);

                    LinearLayout contactWrapper = new LinearLayout(host);
                    contactWrapper.setGravity(Gravity.CENTER);
                    contactWrapper.setPadding(0, noticeState.dp(12), 0, 0);

                    String contactLabel = english ? "CONTACT OUR TEAM" : "ВРЪЗКА С ЕКИПА";
                    LinearLayout contactButton = new LinearLayout(host);
                    contactButton.setOrientation(LinearLayout.VERTICAL);
                    contactButton.setGravity(Gravity.CENTER);
                    // The button and its children start disabled and non-focusable. The children
                    // are also hidden from accessibility, so only the button's own description is
                    // read. Its real state is set after the eligibility check.
                    contactButton.setEnabled(false);
                    contactButton.setClickable(false);
                    contactButton.setFocusable(false);
                    ImageView contactAvatar = new ImageView(host);
                    contactAvatar.setImageResource(R.drawable.tp);
                    contactAvatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    contactAvatar.setEnabled(false);
                    contactAvatar.setClickable(false);
                    contactAvatar.setFocusable(false);
                    contactAvatar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    contactButton.addView(contactAvatar, new LinearLayout.LayoutParams(noticeState.dp(72), noticeState.dp(72)));
                    TextView contactText = noticeState.createText(contactLabel, 12, bodyFont);
                    contactText.setGravity(Gravity.CENTER);
                    contactText.setEnabled(false);
                    contactText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    contactButton.addView(contactText);
                    boolean canContact = UpdateUtils.isEligible(host);
                    contactButton.setEnabled(canContact);
                    // An ineligible contact button stays visible but is dimmed to 45% opacity.
                    contactButton.setAlpha(canContact ? 1f : .45f);
                    contactButton.setFocusable(canContact);
                    contactButton.setContentDescription(english
                            ? "Write a message to the Navora team"
                            : "Напиши съобщение до екипа на Navora");
                    contactButton.setOnClickListener(new MessageDialogClickListener(noticeState, 1));
                    // setOnClickListener makes a view clickable. Setting clickable afterwards
                    // restores the eligibility decision, so an ineligible button ignores taps.
                    contactButton.setClickable(canContact);
                    contactWrapper.addView(contactButton);
                    notice.addView(contactWrapper);

                    // The scroller is capped at the content height minus 48 dp, but never below
                    // 120 dp. For example, at density 3 with 1800 px of content: max(360, 1800 −
                    // 144) = 1656 px.
                    int maxHeight = Math.max(noticeState.dp(120), content.getHeight() - noticeState.dp(48));
                    FixedHeightScrollView scroller = new FixedHeightScrollView(host, maxHeight);
                    // Without fill-viewport the card keeps its natural height and scrolls only
                    // when it exceeds the cap.
                    scroller.setFillViewport(false);
                    scroller.addView(notice);
                    scroller.setElevation(noticeState.dp(24));

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.TOP);
                    params.setMargins(noticeState.dp(12), noticeState.dp(16), noticeState.dp(12), noticeState.dp(16));
                    // Stored before attaching, so the duplicate check at the top of mode 0 sees it
                    // on any later run.
                    noticeState.notice = scroller;
                    content.addView(scroller, params);

                    DimOverlayManager.dimView((FixedHeightScrollView) noticeState.notice, content);
                    // The version is recorded only after the card is actually attached; apply
                    // writes asynchronously.
                    prefs.edit().putLong("shown_version", currentVersion).apply();
                    // After 20 seconds a mode-1 instance hands control back to noticeState.poll.
                    noticeState.handler.postDelayed(new CameraNoticePresenter(noticeState, 1), 20000L);
                    break;
                }
            default:
                    noticeState.poll();
                    break;
            }
        }
    }
