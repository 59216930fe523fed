/*
 * Builds the GET for active tournaments, optionally narrowed by filters. Each holder contributes a
 * type, subtype and count, which toAPIRequest turns into an indexed, form-style string passed as
 * the third argument of APIRequest. Without holders, only the path is sent.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TournamentsGetRequest extends APIRequestWrapper {
    /**
     * Set only by the constructors: true when a holder list is given, false for the no-argument
     * form.
     */
    private boolean sendParams;
    /**
     * The empty list survives only under the no-argument constructor. There sendParams is false,
     * so the list is never read.
     */
    private List<TournamentRequestHolder> tournamentRequestHolders = new ArrayList<>();

    public TournamentsGetRequest(List<TournamentRequestHolder> tournamentRequestHolders) {
        super();
        // A null list here makes toAPIRequest throw when it calls size().
        this.tournamentRequestHolders = tournamentRequestHolders;
        this.sendParams = true;
    }

    public TournamentsGetRequest() {
        super();
        this.sendParams = false;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request;

        if (sendParams) {
            StringBuilder body = new StringBuilder();

            // Index i keys each group, and every pair ends with "&". One holder with count 5 gives
            // "filters[0].type=…&filters[0].subtype=…&filters[0].count=5&". An empty list yields
            // an empty string but still takes this branch.
            for(int i = 0; i < tournamentRequestHolders.size(); ++i) {
                TournamentRequestHolder tournamentRequestHolder = tournamentRequestHolders.get(i);

                body.append("filters[").append(i).append("].type=").append(tournamentRequestHolder.type.getValue()).append("&");
                body.append("filters[").append(i).append("].subtype=").append(tournamentRequestHolder.subtype.getValue()).append("&");
                body.append("filters[").append(i).append("].count=").append(tournamentRequestHolder.count).append("&");
            }
            request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/tournaments/%s", Config.GAME), body.toString());
        } else {
            request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/tournaments/%s", Config.GAME));

        }
        return request;
    }

    /**
     * Plain holder of one filter. The enclosing class reads its private fields directly, which
     * Java allows for nested classes.
     */
    public static class TournamentRequestHolder {
        private Enums.TournamentType type;
        private Enums.TournamentSubType subtype;
        private int count;

        public TournamentRequestHolder(Enums.TournamentType type, Enums.TournamentSubType subtype, int count) {
            this.type = type;
            this.subtype = subtype;
            this.count = count;
        }
    }
}
