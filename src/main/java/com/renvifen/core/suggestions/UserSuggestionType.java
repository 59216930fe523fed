/*
 * Lists the kinds of suggestion a request can ask for, each with an integer code, and maps codes
 * back to constants.
 */
package com.renvifen.core.suggestions;

public enum UserSuggestionType{

    DEFAULT(0),
    NUX(1),
    FACEBOOK(2);

    private int value;

    private UserSuggestionType(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }

    /**
     * Unmatched codes fall back to DEFAULT instead of throwing, e.g. 5 yields DEFAULT.
     */
    public static UserSuggestionType valueOf(int num){
        for(UserSuggestionType el: UserSuggestionType.values())
        {
            if(el.getValue() == num)
                return el;
        }
        return UserSuggestionType.DEFAULT;
    }
}
