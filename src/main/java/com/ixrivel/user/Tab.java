/*
 * Lists the user page tabs, each giving a type string and a data key through the two abstract
 * methods. ALL has a type but no key, and INTRODUCE returns null for both, so callers must handle
 * null from either method.
 */
package com.ixrivel.user;

public enum Tab{
    ALL{
        @Override
        String type() {
            return "index";
        }

        @Override
        String key() {
            return null;
        }
    },
    INTRODUCE{
        @Override
        String type() {
            return null;
        }
        @Override
        String key() {
            return null;
        }
    },
    PIC{
        @Override
        String type() {
            return "pic";
        }

        @Override
        String key() {
            return "picData";
        }
    },
    TOPIC{
        @Override
        String type() {
            return "topic";
        }

        @Override
        String key() {
            return "topicData";
        }
    },
    DESTINATION{
        @Override
        String type() {
            return "place";
        }

        @Override
        String key() {
            return "placeData";
        }
    };
    /**
     * Each constant must override both methods, since they are abstract here.
     */
    abstract String type();
    abstract String key();
}
