/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswSchedulableEntity (ARXML element BSW-SCHEDULABLE-ENTITY). */
public interface IBswSchedulableEntity extends IBswModuleEntity {
}
