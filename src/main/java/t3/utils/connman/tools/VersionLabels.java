/*
 * Carries the three version strings from the background lookup to the UI update; a field is null
 * when its lookup did not complete.
 */
package t3.utils.connman.tools;

class VersionLabels {
   final MongoToolsPanel owner;
   String mongoVersion;
   String mongorestoreVersion;
   String mongodumpVersion;

   VersionLabels(MongoToolsPanel owner,
                 final String mongoVersion,
                 final String mongorestoreVersion,
                 final String mongodumpVersion) {
       this.owner = owner;
       this.mongoVersion = mongoVersion;
       this.mongorestoreVersion = mongorestoreVersion;
       this.mongodumpVersion = mongodumpVersion;
   }

}
