// Stand-in for Firebase Auth's PhoneAuthCredential (a sign-in service, not served by any
// registry): the verification id and the code typed in, plain fields so that it survives the
// app's Gson round trip.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    private String verificationId;
    private String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    FirebaseUser signIn() throws FirebaseAuthInvalidCredentialsException {
        String phoneNumber = PhoneAuthProvider.verifiedPhoneNumber(verificationId, smsCode);
        if (phoneNumber == null) {
            throw new FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth credential is invalid.");
        }
        return new FirebaseUser("phone", phoneNumber, null, phoneNumber, null);
    }
}
