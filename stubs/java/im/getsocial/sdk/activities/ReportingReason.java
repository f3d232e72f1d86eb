// Stand-in for the social SDK's ReportingReason (the SDK is not served by any registry).
package im.getsocial.sdk.activities;

public enum ReportingReason {
    SPAM,
    INAPPROPRIATE_CONTENT
}
