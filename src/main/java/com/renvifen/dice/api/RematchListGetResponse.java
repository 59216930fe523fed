/*
 * Response payload holding a collection of candidates, exposed through a plain getter and setter.
 */
package com.renvifen.dice.api;

import java.util.Collection;

public class RematchListGetResponse {
        Collection<RematchCandidate> users;

        public Collection<RematchCandidate> getUsers() {
                return users;
        }

        public void setUsers(Collection<RematchCandidate> users) {
                this.users = users;
        }
}
