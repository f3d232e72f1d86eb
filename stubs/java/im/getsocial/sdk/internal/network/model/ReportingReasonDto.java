// Stand-in for the social SDK's reporting reason as its server takes it (the SDK is not served by
// any registry).
package im.getsocial.sdk.internal.network.model;

public enum ReportingReasonDto {
    SPAM,
    INAPPROPRIATE_CONTENT
}
