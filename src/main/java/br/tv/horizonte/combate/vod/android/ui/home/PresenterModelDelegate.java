/*
 * Contract for sending a form: presenter-side steps that read, validate and submit form content,
 * plus a nested model contract that sends the form parameters as a map and fetches an IP.
 */
package br.tv.horizonte.combate.vod.android.ui.home;

import java.util.Map;

interface PresenterModelDelegate {

    void getFormContentFromView();
    void validate();
    boolean isSubject();
    boolean isValidMail();
    boolean isValidMessage();
    void setEmail();
    void setModelFormParameters();
    void sendFailedFormDispatchMessage();
    void sendSuccessfulFormDispatchMessage();

    interface ModelImpl {
        void sendFormRepository(Map<String, Object> modelFormParameters);
        void getIp();
    }
}
