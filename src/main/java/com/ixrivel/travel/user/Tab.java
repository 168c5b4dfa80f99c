/*
 * Lists the profile tabs, each giving a type string and a key string. ALL has no key and INTRODUCE
 * has no type, so those calls return null.
 */
package com.ixrivel.travel.user;

enum Tab {

    ALL {
        @Override
        String type() {
            return "index";
        }

        @Override
        String key() {
            return null;
        }
    },
    INTRODUCE {
        @Override
        String type() {
            return null;
        }

        @Override
        String key() {
            return "userInfo";
        }
    },
    PIC {
        @Override
        String type() {
            return "pic";
        }

        @Override
        String key() {
            return "picData";
        }
    },
    TOPIC {
        @Override
        String type() {
            return "topic";
        }

        @Override
        String key() {
            return "topicData";
        }
    },
    DESTINATION {
        @Override
        String type() {
            return "place";
        }

        @Override
        String key() {
            return "placeData";
        }
    },
    /**
     * The lone semicolon ends the constant list so the abstract methods can follow.
     */
    ;

    /**
     * Being abstract, each constant has to override both methods.
     */
    abstract String type();
    abstract String key();
}
