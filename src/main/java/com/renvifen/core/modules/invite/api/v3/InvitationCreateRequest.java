/*
 * Carries the body of a POST that creates invitations for the configured game: the inviting user,
 * the invitees, and flags describing how the invitation was made. Callers construct it with the
 * user ID and invitee list. They then set the optional medium, name, address-book flag and
 * incentivized flag through setters before calling toAPIRequest. That method sends the object
 * itself as the payload with USERS server affinity.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"UnusedDeclaration"})
public class InvitationCreateRequest extends APIRequestWrapper {
    private final static String ENDPOINT = "/v3/invites/%s/";

    // Every field below carries @Expose, so each one is part of the serialized request body.
    @Expose
    private long userId;
    @Expose
    private boolean isAddressBook;
    @Expose
    private Enums.Medium medium;
    @Expose
    private ArrayList<Invitee> invitees;
    @Expose
    private boolean isIncentivized;
    @Expose
    private String name;


    // Only userId and invitees are set here. Both booleans default to false, and medium and name
    // stay null until their setters are called.
    public InvitationCreateRequest(final long userId, ArrayList<Invitee> invitees) {
        this.invitees = invitees;
        this.userId = userId;
    }


    public long getUserId() {
        return userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isAddressBook() {
        return isAddressBook;
    }
    public void setAddressBook(boolean addressBook) {
        isAddressBook = addressBook;
    }

    public Enums.Medium getMedium() {
        return medium;
    }
    public void setMedium(Enums.Medium medium) {
        this.medium = medium;
    }

    public ArrayList<Invitee> getInvitees() {
        return invitees;
    }
    public void setInvitees(ArrayList<Invitee> invitees) {
        this.invitees = invitees;
    }

    public boolean isIncentivized() {
        return isIncentivized;
    }
    public void setIncentivized(boolean incentivized) {
        isIncentivized = incentivized;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }


    @Override
    public APIRequest toAPIRequest() {
        // The path resolves to /v3/invites/<game>/ with the trailing slash kept.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
